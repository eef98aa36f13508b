/*
 * Keeps the key class name as a string, plus a field typed to that class.
 */
package com.melletia.app.ui.viewmodel;

public final class SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.melletia.app.ui.viewmodel.SettingsViewModel";

  static SettingsViewModel keepFieldType;
}
