/*
 * Names AdminViewModel by string for the key module's boolean map entry.
 */
package com.melletia.app.admin;

public final class AdminViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static AdminViewModel keepFieldType;

  public static String lazyClassKeyName = "com.melletia.app.admin.AdminViewModel"; 
}
