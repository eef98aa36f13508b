package com.melletia.app.ui.viewmodel;

/**
 * A class to allow dependency injection for the @LazyClassKey multibinding annotation.
 */
public final class ContactsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * A lazy key which can be used to create a `Map<Class<?>, ViewModel>.
   */
  public static String lazyClassKeyName = "com.melletia.app.ui.viewmodel.ContactsViewModel";

  /**
   * Never assigned or read. The string above must equal ContactsViewModel's full class name to
   * stay a valid key.
   */
  static ContactsViewModel keepFieldType;
}
