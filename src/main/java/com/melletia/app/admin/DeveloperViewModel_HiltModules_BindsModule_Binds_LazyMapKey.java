/*
 * Names DeveloperViewModel by string, the key for its lazy class-keyed map binding.
 */
package com.melletia.app.admin;

public final class DeveloperViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static DeveloperViewModel keepFieldType;

  public static String lazyClassKeyName = "com.melletia.app.admin.DeveloperViewModel"; 
}
