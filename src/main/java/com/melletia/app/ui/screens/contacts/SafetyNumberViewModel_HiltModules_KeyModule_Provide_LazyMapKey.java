/*
 * Holds the string key and a typed reference for the flag entry of SafetyNumberViewModel in the
 * lazy class-keyed map.
 */
package com.melletia.app.ui.screens.contacts;

public final class SafetyNumberViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  @SuppressWarnings("unused")
  static SafetyNumberViewModel keptType;

  @SuppressWarnings("unused")
  public static String lazyClassKeyName =
      "com.melletia.app.ui.screens.contacts.SafetyNumberViewModel";
}
