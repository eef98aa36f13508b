package com.melletia.app.ui.viewmodel;

/**
 * A class to allow dependency injection for the @LazyClassKey multibinding annotation.
 */
public final class ContactRequestsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * A lazy key which can be used to create a `Map<Class<?>, ViewModel>.
   */
  public static String lazyClassKeyName = "com.melletia.app.ui.viewmodel.ContactRequestsViewModel";

  /**
   * Never assigned or read. The key string must match ContactRequestsViewModel's full class name,
   * so moving or renaming that class needs it updated.
   */
  static ContactRequestsViewModel keepFieldType;
}
