package com.melletia.app.socket;

import dagger.internal.Factory;

/**
 * Has no dependencies, so one shared factory serves every caller, yet each get() builds a new
 * MelletiaSocket.
 */
public final class MelletiaSocket_Factory implements Factory<MelletiaSocket> {
  @Override
  public MelletiaSocket get() {
    return newInstance();
  }

  public static MelletiaSocket_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static MelletiaSocket newInstance() {
    return new MelletiaSocket();
  }

  private static final class InstanceHolder {
    private static final MelletiaSocket_Factory INSTANCE = new MelletiaSocket_Factory();
  }
}
