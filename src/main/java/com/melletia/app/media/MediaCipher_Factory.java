/*
 * Supplies MediaCipher objects to the dependency graph by taking a SecurePreferences from its
 * provider and passing it straight to the MediaCipher constructor.
 */
package com.melletia.app.media;

import com.melletia.app.data.local.SecurePreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class MediaCipher_Factory implements Factory<MediaCipher> {
  private final Provider<SecurePreferences> securePreferencesProvider;

  public MediaCipher_Factory(Provider<SecurePreferences> securePreferencesProvider) {
    this.securePreferencesProvider = securePreferencesProvider;
  }

  @Override
  public MediaCipher get() {
    // Each call fetches SecurePreferences again and builds a new MediaCipher, so any sharing of
    // one cipher has to come from caching outside this factory.
    return newInstance(securePreferencesProvider.get());
  }

  public static MediaCipher_Factory create(Provider<SecurePreferences> securePreferencesProvider) {
    return new MediaCipher_Factory(securePreferencesProvider);
  }

  // This path skips the provider, for callers that already hold a SecurePreferences.
  public static MediaCipher newInstance(SecurePreferences securePreferences) {
    return new MediaCipher(securePreferences);
  }
}
