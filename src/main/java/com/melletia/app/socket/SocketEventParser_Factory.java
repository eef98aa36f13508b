/*
 * Supplies SocketEventParser objects. The dependency-free factory is a holder-class singleton
 * created on the first create() call, while every get() or newInstance() builds a separate parser.
 */
package com.melletia.app.socket;

import dagger.internal.Factory;

public final class SocketEventParser_Factory implements Factory<SocketEventParser> {
  @Override
  public SocketEventParser get() {
    return newInstance();
  }

  public static SocketEventParser_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SocketEventParser newInstance() {
    return new SocketEventParser();
  }

  private static final class InstanceHolder {
    private static final SocketEventParser_Factory INSTANCE = new SocketEventParser_Factory();
  }
}
