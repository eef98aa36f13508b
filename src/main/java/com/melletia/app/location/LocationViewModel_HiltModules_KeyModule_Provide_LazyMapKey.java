/*
 * Names, as a string, the class key of the KeyModule map entry for LocationViewModel.
 */
package com.melletia.app.location;

public final class LocationViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.melletia.app.location.LocationViewModel";

  static LocationViewModel keepFieldType;
}
