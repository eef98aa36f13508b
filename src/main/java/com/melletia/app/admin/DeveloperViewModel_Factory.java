/*
 * Builds a DeveloperViewModel from a DeveloperRepository fetched through the provider at each get
 * call, so the repository is not obtained until a view model is requested.
 */
package com.melletia.app.admin;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DeveloperViewModel_Factory implements Factory<DeveloperViewModel> {
  private final Provider<DeveloperRepository> repositoryProvider;

  public DeveloperViewModel_Factory(Provider<DeveloperRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public DeveloperViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static DeveloperViewModel_Factory create(
      Provider<DeveloperRepository> repositoryProvider) {
    return new DeveloperViewModel_Factory(repositoryProvider);
  }

  // Keeps no instance, so every call constructs a new view model around the given repository.
  public static DeveloperViewModel newInstance(DeveloperRepository repository) {
    return new DeveloperViewModel(repository);
  }
}
