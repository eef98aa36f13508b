/*
 * Builds a PanicRepository around a PanicApi taken from its provider. Each get() constructs a new
 * repository.
 */
package com.melletia.app.panic;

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
public final class PanicRepository_Factory implements Factory<PanicRepository> {
  private final Provider<PanicApi> apiProvider;

  public PanicRepository_Factory(Provider<PanicApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public PanicRepository get() {
    return newInstance(apiProvider.get());
  }

  public static PanicRepository_Factory create(Provider<PanicApi> apiProvider) {
    return new PanicRepository_Factory(apiProvider);
  }

  // Constructs the repository directly, for callers that already hold a PanicApi.
  public static PanicRepository newInstance(PanicApi api) {
    return new PanicRepository(api);
  }
}
