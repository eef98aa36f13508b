/*
 * Gives Dagger the constant flag from KeyModule of ContactDiscoveryViewModel as a
 * Factory<Boolean>, through one lazily created shared instance that get reads via provide.
 */
package com.melletia.app.ui.viewmodel;

import dagger.internal.Factory;

public final class ContactDiscoveryViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ContactDiscoveryViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Forwards to the module so the value is defined in one place.
   */
  public static boolean provide() {
    return ContactDiscoveryViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Built the first time create loads this holder.
   */
  private static final class InstanceHolder {
    private static final ContactDiscoveryViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ContactDiscoveryViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
