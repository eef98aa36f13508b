/*
 * Builds TwoFactorSetupViewModel instances for Dagger: get obtains an AuthRepository from the
 * stored provider and hands it to newInstance, which calls the constructor directly.
 */
package com.melletia.app.ui.viewmodel;

import com.melletia.app.data.repository.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TwoFactorSetupViewModel_Factory implements Factory<TwoFactorSetupViewModel> {
  private final Provider<AuthRepository> repositoryProvider;

  public TwoFactorSetupViewModel_Factory(Provider<AuthRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public TwoFactorSetupViewModel get() {
    // Each call re-queries the provider, so whether the repository is shared is decided by that
    // provider.
    return newInstance(repositoryProvider.get());
  }

  public static TwoFactorSetupViewModel_Factory create(
      Provider<AuthRepository> repositoryProvider) {
    return new TwoFactorSetupViewModel_Factory(repositoryProvider);
  }

  public static TwoFactorSetupViewModel newInstance(AuthRepository repository) {
    return new TwoFactorSetupViewModel(repository);
  }
}
