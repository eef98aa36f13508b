/*
 * Serves the constant true that PanicViewModel_HiltModules.KeyModule contributes, using one shared
 * factory instance.
 */
package com.melletia.app.panic;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class PanicViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PanicViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Always returns the same instance. The holder class delays creating it until first use, and
    // JVM class initialization makes that creation thread-safe.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PanicViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final PanicViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PanicViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
