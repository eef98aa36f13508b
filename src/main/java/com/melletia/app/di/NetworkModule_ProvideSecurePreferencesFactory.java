/*
 * Dagger factory for SecurePreferences. get() resolves the Context through its provider and passes
 * it to NetworkModule's provideSecurePreferences, which builds the preferences from it. A null
 * result there throws a NullPointerException before reaching the auth interceptor or any other
 * consumer. create() returns a new factory wrapping the given context provider.
 */
package com.melletia.app.di;

import android.content.Context;

import com.melletia.app.data.local.SecurePreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideSecurePreferencesFactory implements Factory<SecurePreferences> {
  private final Provider<Context> contextProvider;

  public NetworkModule_ProvideSecurePreferencesFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SecurePreferences get() {
    return provideSecurePreferences(contextProvider.get());
  }

  public static NetworkModule_ProvideSecurePreferencesFactory create(Provider<Context> contextProvider) {
    return new NetworkModule_ProvideSecurePreferencesFactory(contextProvider);
  }

  public static SecurePreferences provideSecurePreferences(Context context) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideSecurePreferences(context));
  }
}
