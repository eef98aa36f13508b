/*
 * Supplies CanaryApi objects to the Dagger graph by taking a Retrofit from the stored provider and
 * handing it to provideCanaryApi on CanaryHiltModule.INSTANCE. The static create and
 * provideCanaryApi let callers build the factory or call the module method directly with a
 * Retrofit they already hold.
 */
package com.melletia.app.canary;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class CanaryHiltModule_ProvideCanaryApiFactory implements Factory<CanaryApi> {
  private final Provider<Retrofit> retrofitProvider;

  public CanaryHiltModule_ProvideCanaryApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public CanaryApi get() {
    return provideCanaryApi(retrofitProvider.get());
  }

  public static CanaryHiltModule_ProvideCanaryApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new CanaryHiltModule_ProvideCanaryApiFactory(retrofitProvider);
  }

  public static CanaryApi provideCanaryApi(Retrofit retrofit) {
    // A null return from the module method raises a NullPointerException here, so get never hands
    // out a null CanaryApi.
    return Preconditions.checkNotNullFromProvides(CanaryHiltModule.INSTANCE.provideCanaryApi(retrofit));
  }
}
