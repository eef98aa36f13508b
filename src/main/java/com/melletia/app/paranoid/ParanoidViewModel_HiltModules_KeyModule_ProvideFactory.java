/*
 * Exposes KeyModule.provide as a Factory<Boolean>; get boxes the true flag, and create always
 * returns one shared factory.
 */
package com.melletia.app.paranoid;

import dagger.internal.Factory;

public final class ParanoidViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ParanoidViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ParanoidViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder class: the JVM builds INSTANCE once, when create first touches it.
   */
  private static final class InstanceHolder {
    private static final ParanoidViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ParanoidViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
