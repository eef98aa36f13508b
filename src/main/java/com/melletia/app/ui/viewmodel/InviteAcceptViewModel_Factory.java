/*
 * Creates InviteAcceptViewModel instances from an AuthRepository provider. create() stores the
 * provider, get() resolves it and calls newInstance(), and newInstance() invokes the view model
 * constructor directly.
 */
package com.melletia.app.ui.viewmodel;

import com.melletia.app.data.repository.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InviteAcceptViewModel_Factory implements Factory<InviteAcceptViewModel> {
  private final Provider<AuthRepository> repositoryProvider;

  public InviteAcceptViewModel_Factory(Provider<AuthRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  /**
   * Fetches the AuthRepository anew on every call and builds a fresh view model; any sharing of
   * the repository comes from the provider.
   */
  @Override
  public InviteAcceptViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static InviteAcceptViewModel_Factory create(
      Provider<AuthRepository> repositoryProvider) {
    return new InviteAcceptViewModel_Factory(repositoryProvider);
  }

  public static InviteAcceptViewModel newInstance(AuthRepository repository) {
    return new InviteAcceptViewModel(repository);
  }
}
