/*
 * Supplies the ConferenceSocketEventBusStub binding: each get fetches a SocketEventBus and a
 * MelletiaSocket from their providers and passes both, in that order, to
 * provideConferenceSocketEventBus on ConferenceApiModule.INSTANCE. The static create and
 * provideConferenceSocketEventBus let callers wire the factory or call the module method directly
 * with objects they already hold.
 */
package com.melletia.app.conference;

import com.melletia.app.socket.MelletiaSocket;
import com.melletia.app.socket.SocketEventBus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ConferenceApiModule_ProvideConferenceSocketEventBusFactory implements Factory<ConferenceSocketEventBusStub> {
  private final Provider<SocketEventBus> socketEventBusProvider;

  private final Provider<MelletiaSocket> melletiaSocketProvider;

  public ConferenceApiModule_ProvideConferenceSocketEventBusFactory(
      Provider<SocketEventBus> socketEventBusProvider, Provider<MelletiaSocket> melletiaSocketProvider) {
    this.socketEventBusProvider = socketEventBusProvider;
    this.melletiaSocketProvider = melletiaSocketProvider;
  }

  @Override
  public ConferenceSocketEventBusStub get() {
    // Both providers are queried on every call; whether the same objects come back each time
    // depends on how those bindings are scoped in the graph.
    return provideConferenceSocketEventBus(socketEventBusProvider.get(), melletiaSocketProvider.get());
  }

  public static ConferenceApiModule_ProvideConferenceSocketEventBusFactory create(
      Provider<SocketEventBus> socketEventBusProvider,
      Provider<MelletiaSocket> melletiaSocketProvider) {
    return new ConferenceApiModule_ProvideConferenceSocketEventBusFactory(socketEventBusProvider, melletiaSocketProvider);
  }

  public static ConferenceSocketEventBusStub provideConferenceSocketEventBus(
      SocketEventBus socketEventBus, MelletiaSocket melletiaSocket) {
    // A null from the module method raises a NullPointerException here, so the stub handed out is
    // never null.
    return Preconditions.checkNotNullFromProvides(ConferenceApiModule.INSTANCE.provideConferenceSocketEventBus(socketEventBus, melletiaSocket));
  }
}
