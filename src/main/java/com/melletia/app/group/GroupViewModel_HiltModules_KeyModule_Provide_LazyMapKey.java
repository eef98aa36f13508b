/*
 * Names, as a string, the class key of the KeyModule map entry for GroupViewModel.
 */
package com.melletia.app.group;

public final class GroupViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.melletia.app.group.GroupViewModel";

  static GroupViewModel keepFieldType;
}
