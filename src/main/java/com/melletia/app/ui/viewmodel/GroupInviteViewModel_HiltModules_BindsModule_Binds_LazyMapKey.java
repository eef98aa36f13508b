package com.melletia.app.ui.viewmodel;

/**
 * A class to allow dependency injection for the @LazyClassKey multibinding annotation.
 */
public final class GroupInviteViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * A lazy key which can be used to create a `Map<Class<?>, ViewModel>.
   */
  public static String lazyClassKeyName = "com.melletia.app.ui.viewmodel.GroupInviteViewModel";

  /**
   * Never assigned or read. The key string must equal GroupInviteViewModel's full class name.
   */
  static GroupInviteViewModel keepFieldType;
}
