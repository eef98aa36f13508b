/*
 * Builds ContactRequestsViewModel objects for Dagger from a single repository provider. create
 * wraps the provider in a new factory, and each get call resolves it and passes the result to
 * newInstance.
 */
package com.melletia.app.ui.viewmodel;

import com.melletia.app.data.repository.MelletiaRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ContactRequestsViewModel_Factory implements Factory<ContactRequestsViewModel> {
  private final Provider<MelletiaRepository> repositoryProvider;

  public ContactRequestsViewModel_Factory(Provider<MelletiaRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ContactRequestsViewModel get() {
    // The provider is asked again on every call, so sharing one repository across view models
    // depends on the provider's scope.
    return newInstance(repositoryProvider.get());
  }

  public static ContactRequestsViewModel_Factory create(
      Provider<MelletiaRepository> repositoryProvider) {
    return new ContactRequestsViewModel_Factory(repositoryProvider);
  }

  /**
   * Builds the view model directly from a repository already in hand.
   */
  public static ContactRequestsViewModel newInstance(MelletiaRepository repository) {
    return new ContactRequestsViewModel(repository);
  }
}
