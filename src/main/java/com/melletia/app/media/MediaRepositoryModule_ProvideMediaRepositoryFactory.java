/*
 * Supplies MediaRepository through provideMediaRepository on the MediaRepositoryModule singleton.
 * On every get() it resolves a Context, a MediaApi and a MediaCipher from three separate providers
 * and passes them to the module in that order.
 */
package com.melletia.app.media;

import android.content.Context;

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
public final class MediaRepositoryModule_ProvideMediaRepositoryFactory implements Factory<MediaRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<MediaApi> mediaApiProvider;

  private final Provider<MediaCipher> mediaCipherProvider;

  public MediaRepositoryModule_ProvideMediaRepositoryFactory(Provider<Context> contextProvider,
      Provider<MediaApi> mediaApiProvider, Provider<MediaCipher> mediaCipherProvider) {
    this.contextProvider = contextProvider;
    this.mediaApiProvider = mediaApiProvider;
    this.mediaCipherProvider = mediaCipherProvider;
  }

  @Override
  public MediaRepository get() {
    // Java evaluates the arguments left to right, so Context is resolved first, then MediaApi,
    // then MediaCipher. If any provider throws, the later ones are not queried and the module
    // method never runs.
    return provideMediaRepository(contextProvider.get(), mediaApiProvider.get(), mediaCipherProvider.get());
  }

  public static MediaRepositoryModule_ProvideMediaRepositoryFactory create(
      Provider<Context> contextProvider, Provider<MediaApi> mediaApiProvider,
      Provider<MediaCipher> mediaCipherProvider) {
    return new MediaRepositoryModule_ProvideMediaRepositoryFactory(contextProvider, mediaApiProvider, mediaCipherProvider);
  }

  public static MediaRepository provideMediaRepository(Context context, MediaApi mediaApi,
      MediaCipher mediaCipher) {
    // A null from the module method becomes a NullPointerException here instead of being returned
    // to the caller.
    return Preconditions.checkNotNullFromProvides(MediaRepositoryModule.INSTANCE.provideMediaRepository(context, mediaApi, mediaCipher));
  }
}
