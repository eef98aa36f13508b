/*
 * Names DeveloperViewModel by string for the key module's boolean map entry.
 */
package com.melletia.app.admin;

public final class DeveloperViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static DeveloperViewModel keepFieldType;

  public static String lazyClassKeyName = "com.melletia.app.admin.DeveloperViewModel"; 
}
