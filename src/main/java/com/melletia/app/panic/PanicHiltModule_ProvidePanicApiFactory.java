/*
 * Supplies PanicApi by passing the Retrofit instance from its provider to providePanicApi on the
 * PanicHiltModule singleton, refusing a null result.
 */
package com.melletia.app.panic;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class PanicHiltModule_ProvidePanicApiFactory implements Factory<PanicApi> {
  private final Provider<Retrofit> retrofitProvider;

  public PanicHiltModule_ProvidePanicApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public PanicApi get() {
    // Retrofit is fetched on every call, and whether the same Retrofit comes back depends on how
    // its provider is bound.
    return providePanicApi(retrofitProvider.get());
  }

  public static PanicHiltModule_ProvidePanicApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new PanicHiltModule_ProvidePanicApiFactory(retrofitProvider);
  }

  public static PanicApi providePanicApi(Retrofit retrofit) {
    // A null PanicApi from the module raises a NullPointerException rather than being injected.
    return Preconditions.checkNotNullFromProvides(PanicHiltModule.INSTANCE.providePanicApi(retrofit));
  }
}
