/*
 * Carries the class-name key and a typed reference for the flag entry of AuthViewModel in the lazy
 * class-keyed map.
 */
package com.melletia.app.ui.viewmodel;

public final class AuthViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  @SuppressWarnings("unused")
  static AuthViewModel keptType;

  @SuppressWarnings("unused")
  public static String lazyClassKeyName = "com.melletia.app.ui.viewmodel.AuthViewModel";
}
