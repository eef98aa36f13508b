/*
 * Names AdminViewModel by string, the key for its lazy class-keyed map binding.
 */
package com.melletia.app.admin;

public final class AdminViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static AdminViewModel keepFieldType;

  public static String lazyClassKeyName = "com.melletia.app.admin.AdminViewModel"; 
}
