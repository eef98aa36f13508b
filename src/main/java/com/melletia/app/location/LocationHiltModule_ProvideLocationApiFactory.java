/*
 * Dagger factory for LocationApi. Each get() resolves Retrofit through its provider and delegates
 * to LocationHiltModule's provideLocationApi. The static method throws a NullPointerException when
 * that yields null, so no caller gets a null API. create() builds a fresh factory for the provider
 * passed in.
 */
package com.melletia.app.location;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class LocationHiltModule_ProvideLocationApiFactory implements Factory<LocationApi> {
  private final Provider<Retrofit> retrofitProvider;

  public LocationHiltModule_ProvideLocationApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public LocationApi get() {
    return provideLocationApi(retrofitProvider.get());
  }

  public static LocationHiltModule_ProvideLocationApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new LocationHiltModule_ProvideLocationApiFactory(retrofitProvider);
  }

  public static LocationApi provideLocationApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(LocationHiltModule.INSTANCE.provideLocationApi(retrofit));
  }
}
