/*
 * Stores the same class-name key as the BindsModule entry, here for KeyModule's map entry.
 */
package com.melletia.app.debug;

public final class SeedDataViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SeedDataViewModel keepFieldType;

  public static String lazyClassKeyName = "com.melletia.app.debug.SeedDataViewModel";
}
