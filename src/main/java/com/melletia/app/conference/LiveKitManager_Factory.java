/*
 * Creates a new LiveKitManager on every get with no dependencies; the factory itself holds no
 * state, so create always returns the single instance kept by InstanceHolder.
 */
package com.melletia.app.conference;

import dagger.internal.Factory;

public final class LiveKitManager_Factory implements Factory<LiveKitManager> {
  @Override
  public LiveKitManager get() {
    return newInstance();
  }

  public static LiveKitManager_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static LiveKitManager newInstance() {
    return new LiveKitManager();
  }

  /**
   * INSTANCE is initialised on the first call to create, once and thread-safely.
   */
  private static final class InstanceHolder {
    private static final LiveKitManager_Factory INSTANCE = new LiveKitManager_Factory();
  }
}
