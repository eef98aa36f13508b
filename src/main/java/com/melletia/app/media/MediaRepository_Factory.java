/*
 * Builds MediaRepository by calling its constructor directly with a Context, a MediaApi and a
 * MediaCipher, each fetched from its own provider when get() runs. A constructor result cannot be
 * null, so unlike the module-based path no null check is applied.
 */
package com.melletia.app.media;

import android.content.Context;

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
public final class MediaRepository_Factory implements Factory<MediaRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<MediaApi> mediaApiProvider;

  private final Provider<MediaCipher> mediaCipherProvider;

  public MediaRepository_Factory(Provider<Context> contextProvider,
      Provider<MediaApi> mediaApiProvider, Provider<MediaCipher> mediaCipherProvider) {
    this.contextProvider = contextProvider;
    this.mediaApiProvider = mediaApiProvider;
    this.mediaCipherProvider = mediaCipherProvider;
  }

  @Override
  public MediaRepository get() {
    // Every call re-resolves all three providers and creates a fresh repository.
    return newInstance(contextProvider.get(), mediaApiProvider.get(), mediaCipherProvider.get());
  }

  public static MediaRepository_Factory create(Provider<Context> contextProvider,
      Provider<MediaApi> mediaApiProvider, Provider<MediaCipher> mediaCipherProvider) {
    return new MediaRepository_Factory(contextProvider, mediaApiProvider, mediaCipherProvider);
  }

  // Argument order must match the MediaRepository constructor: Context, MediaApi, MediaCipher.
  public static MediaRepository newInstance(Context context, MediaApi mediaApi,
      MediaCipher mediaCipher) {
    return new MediaRepository(context, mediaApi, mediaCipher);
  }
}
