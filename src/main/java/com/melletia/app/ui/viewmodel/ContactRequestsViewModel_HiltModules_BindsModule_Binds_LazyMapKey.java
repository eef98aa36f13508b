package com.melletia.app.ui.viewmodel;

/**
 * A class to allow dependency injection for the @LazyClassKey multibinding annotation.
 */
public final class ContactRequestsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * A lazy key which can be used to create a `Map<Class<?>, ViewModel>.
   */
  public static String lazyClassKeyName = "com.melletia.app.ui.viewmodel.ContactRequestsViewModel";

  /**
   * Never assigned or read. The string above must stay equal to the full class name of
   * ContactRequestsViewModel, or this key stops matching it.
   */
  static ContactRequestsViewModel keepFieldType;
}
