/*
 * Supplies SocketOutboundRelay instances built from the event bus, the socket and the connection
 * manager. get() resolves the three providers in that order and hands the results to newInstance,
 * which calls the relay constructor. Resolving the connection manager may itself ask for another
 * socket and bus. So when those bindings are unscoped, one get() can construct several sockets.
 */
package com.melletia.app.socket;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Asks both providers on every get(). The relay's socket and the manager's socket are the same
 * object only when the MelletiaSocket provider returns a shared instance.
 */
public final class SocketOutboundRelay_Factory implements Factory<SocketOutboundRelay> {
  private final Provider<SocketEventBus> busProvider;

  private final Provider<MelletiaSocket> melletiaSocketProvider;

  private final Provider<SocketConnectionManager> connectionManagerProvider;

  public SocketOutboundRelay_Factory(Provider<SocketEventBus> busProvider,
      Provider<MelletiaSocket> melletiaSocketProvider,
      Provider<SocketConnectionManager> connectionManagerProvider) {
    this.busProvider = busProvider;
    this.melletiaSocketProvider = melletiaSocketProvider;
    this.connectionManagerProvider = connectionManagerProvider;
  }

  @Override
  public SocketOutboundRelay get() {
    return newInstance(busProvider.get(), melletiaSocketProvider.get(), connectionManagerProvider.get());
  }

  public static SocketOutboundRelay_Factory create(Provider<SocketEventBus> busProvider,
      Provider<MelletiaSocket> melletiaSocketProvider,
      Provider<SocketConnectionManager> connectionManagerProvider) {
    return new SocketOutboundRelay_Factory(busProvider, melletiaSocketProvider, connectionManagerProvider);
  }

  /**
   * This static path serves callers that already hold all three dependencies. It performs no null
   * checks.
   */
  public static SocketOutboundRelay newInstance(SocketEventBus bus, MelletiaSocket melletiaSocket,
      SocketConnectionManager connectionManager) {
    return new SocketOutboundRelay(bus, melletiaSocket, connectionManager);
  }
}
