/*
 * Supplies new SocketEventBus objects. create() returns one lazily built shared factory, but each
 * get() constructs a fresh bus, so sharing a bus requires caching around this factory.
 */
package com.melletia.app.socket;

import dagger.internal.Factory;

public final class SocketEventBus_Factory implements Factory<SocketEventBus> {
  @Override
  public SocketEventBus get() {
    return newInstance();
  }

  public static SocketEventBus_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SocketEventBus newInstance() {
    return new SocketEventBus();
  }

  private static final class InstanceHolder {
    private static final SocketEventBus_Factory INSTANCE = new SocketEventBus_Factory();
  }
}
