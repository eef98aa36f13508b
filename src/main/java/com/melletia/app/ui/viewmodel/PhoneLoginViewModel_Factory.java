/*
 * Builds PhoneLoginViewModel instances for Dagger: get takes an AuthRepository from the stored
 * provider and passes it to newInstance, which calls the constructor.
 */
package com.melletia.app.ui.viewmodel;

import com.melletia.app.data.repository.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PhoneLoginViewModel_Factory implements Factory<PhoneLoginViewModel> {
  private final Provider<AuthRepository> repositoryProvider;

  public PhoneLoginViewModel_Factory(Provider<AuthRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public PhoneLoginViewModel get() {
    // Every call asks the provider afresh, so whether the repository is shared is decided by that
    // provider.
    return newInstance(repositoryProvider.get());
  }

  public static PhoneLoginViewModel_Factory create(
      Provider<AuthRepository> repositoryProvider) {
    return new PhoneLoginViewModel_Factory(repositoryProvider);
  }

  public static PhoneLoginViewModel newInstance(AuthRepository repository) {
    return new PhoneLoginViewModel(repository);
  }
}
