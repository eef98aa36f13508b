/*
 * Hands the constant flag from KeyModule of BackupViewModel to Dagger as a Factory<Boolean>, using
 * a single shared instance.
 */
package com.melletia.app.ui.viewmodel;

import dagger.internal.Factory;

public final class BackupViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static BackupViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Forwards to the module method so the flag is declared in one place.
   */
  public static boolean provide() {
    return BackupViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The instance is created once, when create first loads this holder.
   */
  private static final class InstanceHolder {
    private static final BackupViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BackupViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
