package com.melletia.app.ui.viewmodel;

/**
 * A class to allow dependency injection for the @LazyClassKey multibinding annotation.
 */
public final class ConversationsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * A lazy key which can be used to create a `Map<Class<?>, ViewModel>.
   */
  public static String lazyClassKeyName = "com.melletia.app.ui.viewmodel.ConversationsViewModel";

  /**
   * Never assigned or read. Renaming or moving ConversationsViewModel requires the key string
   * above to change too.
   */
  static ConversationsViewModel keepFieldType;
}
