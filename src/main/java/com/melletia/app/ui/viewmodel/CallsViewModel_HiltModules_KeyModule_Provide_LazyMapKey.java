/*
 * Gives the class-name key and a typed reference for the flag entry of CallsViewModel in the lazy
 * map.
 */
package com.melletia.app.ui.viewmodel;

public final class CallsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  @SuppressWarnings("unused")
  static CallsViewModel keptType;

  @SuppressWarnings("unused")
  public static String lazyClassKeyName = "com.melletia.app.ui.viewmodel.CallsViewModel";
}
