/*
 * Supplies MediaCipher through the provideMediaCipher method of the MediaHiltModule singleton
 * instead of calling a constructor. On each get() it fetches SecurePreferences from its provider,
 * hands it to the module and rejects a null result.
 */
package com.melletia.app.media;

import com.melletia.app.data.local.SecurePreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class MediaHiltModule_ProvideMediaCipherFactory implements Factory<MediaCipher> {
  private final Provider<SecurePreferences> securePreferencesProvider;

  public MediaHiltModule_ProvideMediaCipherFactory(
      Provider<SecurePreferences> securePreferencesProvider) {
    this.securePreferencesProvider = securePreferencesProvider;
  }

  @Override
  public MediaCipher get() {
    return provideMediaCipher(securePreferencesProvider.get());
  }

  public static MediaHiltModule_ProvideMediaCipherFactory create(
      Provider<SecurePreferences> securePreferencesProvider) {
    return new MediaHiltModule_ProvideMediaCipherFactory(securePreferencesProvider);
  }

  public static MediaCipher provideMediaCipher(SecurePreferences securePreferences) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // a null is never injected as a MediaCipher.
    return Preconditions.checkNotNullFromProvides(MediaHiltModule.INSTANCE.provideMediaCipher(securePreferences));
  }
}
