/*
 * Creates a ParanoidViewModel from a ParanoidRepository: get fetches the repository from
 * repositoryProvider on each call and passes it to newInstance, which calls the constructor, so no
 * view model is reused.
 */
package com.melletia.app.paranoid;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ParanoidViewModel_Factory implements Factory<ParanoidViewModel> {
  private final Provider<ParanoidRepository> repositoryProvider;

  public ParanoidViewModel_Factory(Provider<ParanoidRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ParanoidViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static ParanoidViewModel_Factory create(Provider<ParanoidRepository> repositoryProvider) {
    return new ParanoidViewModel_Factory(repositoryProvider);
  }

  /**
   * Usable without a provider when the repository is already at hand.
   */
  public static ParanoidViewModel newInstance(ParanoidRepository repository) {
    return new ParanoidViewModel(repository);
  }
}
