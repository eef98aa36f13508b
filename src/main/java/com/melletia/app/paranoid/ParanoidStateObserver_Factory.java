/*
 * Creates a ParanoidStateObserver that depends on the SocketEventBus and a ParanoidRepository.
 * create wraps the two providers once; each get resolves both and passes them to newInstance,
 * which calls the constructor, so every get returns a new observer.
 */
package com.melletia.app.paranoid;

import com.melletia.app.socket.SocketEventBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ParanoidStateObserver_Factory implements Factory<ParanoidStateObserver> {
  private final Provider<SocketEventBus> busProvider;

  private final Provider<ParanoidRepository> repositoryProvider;

  public ParanoidStateObserver_Factory(Provider<SocketEventBus> busProvider,
      Provider<ParanoidRepository> repositoryProvider) {
    this.busProvider = busProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ParanoidStateObserver get() {
    // The bus is resolved before the repository, and the arguments stay in constructor order.
    return newInstance(busProvider.get(), repositoryProvider.get());
  }

  public static ParanoidStateObserver_Factory create(Provider<SocketEventBus> busProvider,
      Provider<ParanoidRepository> repositoryProvider) {
    return new ParanoidStateObserver_Factory(busProvider, repositoryProvider);
  }

  public static ParanoidStateObserver newInstance(SocketEventBus bus, ParanoidRepository repository) {
    return new ParanoidStateObserver(bus, repository);
  }
}
