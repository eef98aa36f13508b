/*
 * Carries CallViewModel's class name as the BindsModule map's string key.
 */
package com.melletia.app.call;

public final class CallViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.melletia.app.call.CallViewModel";

  static CallViewModel keepFieldType;
}
