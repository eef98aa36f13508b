/*
 * Constructs a new ConferenceSocketEventBusImpl on each get from a SocketEventBus and a
 * MelletiaSocket drawn from two providers. It takes the same inputs as the module factory for
 * ConferenceSocketEventBusStub but calls the constructor directly, so no null check on the result
 * is needed.
 */
package com.melletia.app.conference;

import com.melletia.app.socket.MelletiaSocket;
import com.melletia.app.socket.SocketEventBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConferenceSocketEventBusImpl_Factory implements Factory<ConferenceSocketEventBusImpl> {
  private final Provider<SocketEventBus> socketEventBusProvider;

  private final Provider<MelletiaSocket> melletiaSocketProvider;

  /**
   * Providers are stored unresolved; nothing is obtained or built until get is called.
   */
  public ConferenceSocketEventBusImpl_Factory(Provider<SocketEventBus> socketEventBusProvider,
      Provider<MelletiaSocket> melletiaSocketProvider) {
    this.socketEventBusProvider = socketEventBusProvider;
    this.melletiaSocketProvider = melletiaSocketProvider;
  }

  @Override
  public ConferenceSocketEventBusImpl get() {
    // The event bus provider is resolved before the socket provider, so any side effects of
    // obtaining them happen in that order.
    return newInstance(socketEventBusProvider.get(), melletiaSocketProvider.get());
  }

  public static ConferenceSocketEventBusImpl_Factory create(
      Provider<SocketEventBus> socketEventBusProvider,
      Provider<MelletiaSocket> melletiaSocketProvider) {
    return new ConferenceSocketEventBusImpl_Factory(socketEventBusProvider, melletiaSocketProvider);
  }

  /**
   * Argument order must match the ConferenceSocketEventBusImpl constructor: socket event bus
   * first, then MelletiaSocket.
   */
  public static ConferenceSocketEventBusImpl newInstance(SocketEventBus socketEventBus,
      MelletiaSocket melletiaSocket) {
    return new ConferenceSocketEventBusImpl(socketEventBus, melletiaSocket);
  }
}
