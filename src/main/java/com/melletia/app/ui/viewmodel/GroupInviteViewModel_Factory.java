/*
 * Produces GroupInviteViewModel objects for Dagger from a GroupRepository provider. create() wraps
 * the provider, get() resolves it and forwards to newInstance(), and newInstance() is the only
 * place that calls the view model constructor.
 */
package com.melletia.app.ui.viewmodel;

import com.melletia.app.group.GroupRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GroupInviteViewModel_Factory implements Factory<GroupInviteViewModel> {
  private final Provider<GroupRepository> repositoryProvider;

  public GroupInviteViewModel_Factory(Provider<GroupRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  /**
   * Resolves the repository on each call, so two calls give two distinct view models that may or
   * may not share a repository.
   */
  @Override
  public GroupInviteViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static GroupInviteViewModel_Factory create(Provider<GroupRepository> repositoryProvider) {
    return new GroupInviteViewModel_Factory(repositoryProvider);
  }

  public static GroupInviteViewModel newInstance(GroupRepository repository) {
    return new GroupInviteViewModel(repository);
  }
}
