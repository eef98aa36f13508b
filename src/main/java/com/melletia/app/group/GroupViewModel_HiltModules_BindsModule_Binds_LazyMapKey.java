/*
 * Names, as a string, the class key of the binds-module map entry for GroupViewModel.
 */
package com.melletia.app.group;

public final class GroupViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.melletia.app.group.GroupViewModel";

  static GroupViewModel keepFieldType;
}
