/*
 * Builds SessionsViewModel instances for Dagger: get pulls a ProfileRepository from the stored
 * provider and passes it to newInstance, which calls the constructor.
 */
package com.melletia.app.ui.viewmodel;

import com.melletia.app.profile.ProfileRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionsViewModel_Factory implements Factory<SessionsViewModel> {
  private final Provider<ProfileRepository> repositoryProvider;

  public SessionsViewModel_Factory(Provider<ProfileRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SessionsViewModel get() {
    // The provider is asked on each call, so whether the repository is shared depends on that
    // provider.
    return newInstance(repositoryProvider.get());
  }

  public static SessionsViewModel_Factory create(Provider<ProfileRepository> repositoryProvider) {
    return new SessionsViewModel_Factory(repositoryProvider);
  }

  public static SessionsViewModel newInstance(ProfileRepository repository) {
    return new SessionsViewModel(repository);
  }
}
