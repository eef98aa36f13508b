package com.melletia.app.ui.viewmodel;

/**
 * A class to allow dependency injection for the @LazyClassKey multibinding annotation.
 */
public final class ContactsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * A lazy key which can be used to create a `Map<Class<?>, ViewModel>.
   */
  public static String lazyClassKeyName = "com.melletia.app.ui.viewmodel.ContactsViewModel";

  /**
   * Never assigned or read. Keep the key string in step with ContactsViewModel's package and class
   * name.
   */
  static ContactsViewModel keepFieldType;
}
