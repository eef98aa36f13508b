package com.melletia.app.ui.viewmodel;

/**
 * A class to allow dependency injection for the @LazyClassKey multibinding annotation.
 */
public final class DebugLogsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * A lazy key which can be used to create a `Map<Class<?>, ViewModel>.
   */
  public static String lazyClassKeyName = "com.melletia.app.ui.viewmodel.DebugLogsViewModel";

  /**
   * Never assigned or read. Keep the key string in step with DebugLogsViewModel's name.
   */
  static DebugLogsViewModel keepFieldType;
}
