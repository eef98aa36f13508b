/*
 * Builds ContactsViewModel instances for Dagger. The constructor stores five providers, and each
 * get() call pulls one value from every provider and passes them to newInstance(), which calls the
 * ContactsViewModel constructor. create() is the static entry point that takes the same five
 * providers. newInstance() can also be called directly when the dependencies are already at hand.
 */
package com.melletia.app.ui.viewmodel;

import com.melletia.app.data.repository.MelletiaRepository;
import com.melletia.app.location.LocationRepository;
import com.melletia.app.location.LocationSource;
import com.melletia.app.socket.SocketEventBus;
import com.melletia.app.ui.screens.contacts.InviteLinkDispatcher;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ContactsViewModel_Factory implements Factory<ContactsViewModel> {
  /**
   * The provider fields are final and set once in the constructor, and none of them is read until
   * get() runs.
   */
  private final Provider<MelletiaRepository> repositoryProvider;

  private final Provider<SocketEventBus> socketEventBusProvider;

  private final Provider<InviteLinkDispatcher> inviteLinkDispatcherProvider;

  private final Provider<LocationRepository> locationRepositoryProvider;

  private final Provider<LocationSource> locationSourceProvider;

  public ContactsViewModel_Factory(Provider<MelletiaRepository> repositoryProvider,
      Provider<SocketEventBus> socketEventBusProvider,
      Provider<InviteLinkDispatcher> inviteLinkDispatcherProvider,
      Provider<LocationRepository> locationRepositoryProvider,
      Provider<LocationSource> locationSourceProvider) {
    this.repositoryProvider = repositoryProvider;
    this.socketEventBusProvider = socketEventBusProvider;
    this.inviteLinkDispatcherProvider = inviteLinkDispatcherProvider;
    this.locationRepositoryProvider = locationRepositoryProvider;
    this.locationSourceProvider = locationSourceProvider;
  }

  /**
   * Every provider is queried again on each call, so whether dependencies are shared or fresh
   * depends on each provider, not on this factory. The argument order must match the newInstance()
   * parameters.
   */
  @Override
  public ContactsViewModel get() {
    return newInstance(repositoryProvider.get(), socketEventBusProvider.get(), inviteLinkDispatcherProvider.get(), locationRepositoryProvider.get(), locationSourceProvider.get());
  }

  public static ContactsViewModel_Factory create(Provider<MelletiaRepository> repositoryProvider,
      Provider<SocketEventBus> socketEventBusProvider,
      Provider<InviteLinkDispatcher> inviteLinkDispatcherProvider,
      Provider<LocationRepository> locationRepositoryProvider,
      Provider<LocationSource> locationSourceProvider) {
    return new ContactsViewModel_Factory(repositoryProvider, socketEventBusProvider, inviteLinkDispatcherProvider, locationRepositoryProvider, locationSourceProvider);
  }

  /**
   * Passes its arguments straight through in the same order, so a reordered ContactsViewModel
   * constructor must be matched here and in get().
   */
  public static ContactsViewModel newInstance(MelletiaRepository repository,
      SocketEventBus socketEventBus, InviteLinkDispatcher inviteLinkDispatcher,
      LocationRepository locationRepository, LocationSource locationSource) {
    return new ContactsViewModel(repository, socketEventBus, inviteLinkDispatcher, locationRepository, locationSource);
  }
}
