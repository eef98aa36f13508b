/*
 * Holds the view model's class name as a string key for the lazy map entry of BindsModule.
 */
package com.melletia.app.debug;

public final class SeedDataViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static SeedDataViewModel keepFieldType;

  public static String lazyClassKeyName = "com.melletia.app.debug.SeedDataViewModel";
}
