/*
 * Builds ContactDiscoveryViewModel objects for Dagger from two providers, a phonebook sync service
 * and the main repository. create wraps them in a new factory, and each get call resolves both
 * providers and passes the values to newInstance in constructor order.
 */
package com.melletia.app.ui.viewmodel;

import com.melletia.app.contacts.PhonebookSyncService;
import com.melletia.app.data.repository.MelletiaRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ContactDiscoveryViewModel_Factory implements Factory<ContactDiscoveryViewModel> {
  private final Provider<PhonebookSyncService> phonebookSyncServiceProvider;

  private final Provider<MelletiaRepository> repositoryProvider;

  /**
   * Stores the providers without calling them.
   */
  public ContactDiscoveryViewModel_Factory(
      Provider<PhonebookSyncService> phonebookSyncServiceProvider,
      Provider<MelletiaRepository> repositoryProvider) {
    this.phonebookSyncServiceProvider = phonebookSyncServiceProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ContactDiscoveryViewModel get() {
    // The sync service is resolved before the repository, matching the constructor's parameter
    // order. Nothing is cached, so a second get call asks both providers again.
    return newInstance(phonebookSyncServiceProvider.get(), repositoryProvider.get());
  }

  public static ContactDiscoveryViewModel_Factory create(
      Provider<PhonebookSyncService> phonebookSyncServiceProvider,
      Provider<MelletiaRepository> repositoryProvider) {
    return new ContactDiscoveryViewModel_Factory(phonebookSyncServiceProvider, repositoryProvider);
  }

  /**
   * Direct path for callers that already hold both dependencies.
   */
  public static ContactDiscoveryViewModel newInstance(PhonebookSyncService phonebookSyncService,
      MelletiaRepository repository) {
    return new ContactDiscoveryViewModel(phonebookSyncService, repository);
  }
}
