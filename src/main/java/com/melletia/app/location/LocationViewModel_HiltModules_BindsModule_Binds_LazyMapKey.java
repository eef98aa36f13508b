/*
 * Names, as a string, the class key of the binds-module map entry for LocationViewModel.
 */
package com.melletia.app.location;

public final class LocationViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.melletia.app.location.LocationViewModel";

  static LocationViewModel keepFieldType;
}
