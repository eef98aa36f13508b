package com.melletia.app.media;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class MediaHiltModule_ProvideMediaApiFactory implements Factory<MediaApi> {
  private final Provider<Retrofit> retrofitProvider;

  public MediaHiltModule_ProvideMediaApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public MediaApi get() {
    return provideMediaApi(retrofitProvider.get());
  }

  public static MediaHiltModule_ProvideMediaApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new MediaHiltModule_ProvideMediaApiFactory(retrofitProvider);
  }

  public static MediaApi provideMediaApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(MediaHiltModule.INSTANCE.provideMediaApi(retrofit));
  }
}
