/*
 * Builds a SocketConnectionManager from three providers: the socket, the event parser and the
 * event bus. Each get() asks every provider once and passes the results straight to the
 * constructor. Whether the manager shares its socket or bus with other objects therefore depends
 * on how those providers are scoped.
 */
package com.melletia.app.socket;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SocketConnectionManager_Factory implements Factory<SocketConnectionManager> {
  private final Provider<MelletiaSocket> melletiaSocketProvider;

  private final Provider<SocketEventParser> parserProvider;

  private final Provider<SocketEventBus> busProvider;

  public SocketConnectionManager_Factory(Provider<MelletiaSocket> melletiaSocketProvider,
      Provider<SocketEventParser> parserProvider, Provider<SocketEventBus> busProvider) {
    this.melletiaSocketProvider = melletiaSocketProvider;
    this.parserProvider = parserProvider;
    this.busProvider = busProvider;
  }

  @Override
  public SocketConnectionManager get() {
    return newInstance(melletiaSocketProvider.get(), parserProvider.get(), busProvider.get());
  }

  public static SocketConnectionManager_Factory create(
      Provider<MelletiaSocket> melletiaSocketProvider, Provider<SocketEventParser> parserProvider,
      Provider<SocketEventBus> busProvider) {
    return new SocketConnectionManager_Factory(melletiaSocketProvider, parserProvider, busProvider);
  }

  /**
   * Callers that already hold the three dependencies can build a manager here directly, without
   * going through any provider.
   */
  public static SocketConnectionManager newInstance(MelletiaSocket melletiaSocket,
      SocketEventParser parser, SocketEventBus bus) {
    return new SocketConnectionManager(melletiaSocket, parser, bus);
  }
}
