/*
 * Records the CanaryViewModel class name that serves as the lazy map key for the KeyModule marker
 * entry.
 */
package com.melletia.app.canary;

public final class CanaryViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static CanaryViewModel keepFieldType;

  public static String lazyClassKeyName = "com.melletia.app.canary.CanaryViewModel";
}
