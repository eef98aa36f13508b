/*
 * Creates a PanicViewModel from a PanicRepository obtained from its provider, constructing a new
 * view model on every get().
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
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class PanicViewModel_Factory implements Factory<PanicViewModel> {
  private final Provider<PanicRepository> repositoryProvider;

  public PanicViewModel_Factory(Provider<PanicRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public PanicViewModel get() {
    // No instance is reused here, so the lifetime of the view model is decided by whoever owns the
    // returned object.
    return newInstance(repositoryProvider.get());
  }

  public static PanicViewModel_Factory create(Provider<PanicRepository> repositoryProvider) {
    return new PanicViewModel_Factory(repositoryProvider);
  }

  public static PanicViewModel newInstance(PanicRepository repository) {
    return new PanicViewModel(repository);
  }
}
