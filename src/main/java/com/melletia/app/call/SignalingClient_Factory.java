/*
 * Creates SignalingClient from a Gson instance and SecurePreferences. Both come from providers
 * stored at construction, are resolved each time get() runs, and are then passed to the
 * constructor via newInstance.
 */
package com.melletia.app.call;

import com.melletia.app.data.local.SecurePreferences;
import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SignalingClient_Factory implements Factory<SignalingClient> {
  private final Provider<Gson> gsonProvider;

  private final Provider<SecurePreferences> securePreferencesProvider;

  public SignalingClient_Factory(Provider<Gson> gsonProvider,
      Provider<SecurePreferences> securePreferencesProvider) {
    this.gsonProvider = gsonProvider;
    this.securePreferencesProvider = securePreferencesProvider;
  }

  @Override
  public SignalingClient get() {
    // Gson comes first and SecurePreferences second, matching the constructor. Because the types
    // differ, a reordering would fail to compile rather than misbind.
    return newInstance(gsonProvider.get(), securePreferencesProvider.get());
  }

  public static SignalingClient_Factory create(Provider<Gson> gsonProvider,
      Provider<SecurePreferences> securePreferencesProvider) {
    return new SignalingClient_Factory(gsonProvider, securePreferencesProvider);
  }

  public static SignalingClient newInstance(Gson gson, SecurePreferences securePreferences) {
    return new SignalingClient(gson, securePreferences);
  }
}
