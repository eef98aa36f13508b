/*
 * Exposes DebugLogsViewModel_HiltModules.KeyModule.provide() as a Dagger Factory<Boolean>. A
 * single instance is reused for every create() call, and get() simply boxes the static result.
 */
package com.melletia.app.ui.viewmodel;

import dagger.internal.Factory;

public final class DebugLogsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DebugLogsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DebugLogsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The nested holder defers construction of INSTANCE until create() first touches it.
   */
  private static final class InstanceHolder {
    private static final DebugLogsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DebugLogsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
