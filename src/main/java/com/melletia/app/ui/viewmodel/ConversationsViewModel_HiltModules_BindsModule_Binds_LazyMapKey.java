package com.melletia.app.ui.viewmodel;

/**
 * A class to allow dependency injection for the @LazyClassKey multibinding annotation.
 */
public final class ConversationsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * A lazy key which can be used to create a `Map<Class<?>, ViewModel>.
   */
  public static String lazyClassKeyName = "com.melletia.app.ui.viewmodel.ConversationsViewModel";

  /**
   * Never assigned or read. The key string must stay equal to ConversationsViewModel's full class
   * name.
   */
  static ConversationsViewModel keepFieldType;
}
