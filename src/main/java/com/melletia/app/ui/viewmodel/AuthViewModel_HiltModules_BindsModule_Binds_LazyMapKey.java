/*
 * Carries the class-name string used as the lazy map key when AuthViewModel is bound as a
 * ViewModel.
 */
package com.melletia.app.ui.viewmodel;

public final class AuthViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  @SuppressWarnings("unused")
  static AuthViewModel keptType;

  @SuppressWarnings("unused")
  public static String lazyClassKeyName = "com.melletia.app.ui.viewmodel.AuthViewModel";
}
