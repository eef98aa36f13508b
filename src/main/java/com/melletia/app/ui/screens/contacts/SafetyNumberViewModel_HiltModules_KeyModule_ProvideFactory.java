/*
 * Exposes the constant true flag from KeyModule to Dagger as a Factory<Boolean>, through one
 * shared instance. get boxes whatever provide forwards from the module.
 */
package com.melletia.app.ui.screens.contacts;

import dagger.internal.Factory;

public final class SafetyNumberViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SafetyNumberViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Delegates to the module so the flag value is defined in one place.
   */
  public static boolean provide() {
    return SafetyNumberViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The singleton is built the first time create touches the holder.
   */
  private static final class InstanceHolder {
    private static final SafetyNumberViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SafetyNumberViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
