/*
 * Exposes KeyModule.provide as a stateless Factory<Boolean>; get boxes the true marker from
 * provide, and create returns one shared instance kept in a holder class.
 */
package com.melletia.app.conference;

import dagger.internal.Factory;

public final class ConferenceViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ConferenceViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ConferenceViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: the JVM initialises INSTANCE on the first call to create, once and
   * thread-safely, without explicit locking.
   */
  private static final class InstanceHolder {
    private static final ConferenceViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ConferenceViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
