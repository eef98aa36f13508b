/*
 * Supplies the KeyModule marker value: get and provide both delegate to KeyModule.provide, and
 * create always returns one shared instance held in InstanceHolder.
 */
package com.melletia.app.debug;

import dagger.internal.Factory;

public final class SeedDataViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the primitive result to fit Factory<Boolean>.
    return provide();
  }

  public static SeedDataViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SeedDataViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final SeedDataViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SeedDataViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
