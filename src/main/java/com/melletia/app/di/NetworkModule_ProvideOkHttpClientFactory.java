/*
 * Builds the OkHttpClient from three inputs, secure preferences, a cookie jar and a
 * session-expired bus, each held as a provider and resolved only when get runs. get fetches all
 * three and passes them to provideOkHttpClient, which hands them to NetworkModule and rejects a
 * null client.
 */
package com.melletia.app.di;

import com.melletia.app.data.local.SecurePreferences;
import com.melletia.app.data.remote.SessionExpiredBus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<SecurePreferences> securePreferencesProvider;

  private final Provider<CookieJar> cookieJarProvider;

  private final Provider<SessionExpiredBus> sessionExpiredBusProvider;

  /**
   * Stores providers, not values, so nothing is resolved at construction.
   */
  public NetworkModule_ProvideOkHttpClientFactory(
      Provider<SecurePreferences> securePreferencesProvider, Provider<CookieJar> cookieJarProvider,
      Provider<SessionExpiredBus> sessionExpiredBusProvider) {
    this.securePreferencesProvider = securePreferencesProvider;
    this.cookieJarProvider = cookieJarProvider;
    this.sessionExpiredBusProvider = sessionExpiredBusProvider;
  }

  @Override
  public OkHttpClient get() {
    // Arguments resolve left to right, so the preferences provider is called first; an exception
    // from it stops the cookie jar and bus from being resolved.
    return provideOkHttpClient(securePreferencesProvider.get(), cookieJarProvider.get(), sessionExpiredBusProvider.get());
  }

  public static NetworkModule_ProvideOkHttpClientFactory create(
      Provider<SecurePreferences> securePreferencesProvider, Provider<CookieJar> cookieJarProvider,
      Provider<SessionExpiredBus> sessionExpiredBusProvider) {
    return new NetworkModule_ProvideOkHttpClientFactory(securePreferencesProvider, cookieJarProvider, sessionExpiredBusProvider);
  }

  public static OkHttpClient provideOkHttpClient(SecurePreferences securePreferences,
      CookieJar cookieJar, SessionExpiredBus sessionExpiredBus) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideOkHttpClient(securePreferences, cookieJar, sessionExpiredBus));
  }
}
