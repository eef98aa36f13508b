/*
 * Gives the class-name string used as the lazy map key when CallsViewModel is bound as a
 * ViewModel.
 */
package com.melletia.app.ui.viewmodel;

public final class CallsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  @SuppressWarnings("unused")
  static CallsViewModel keptType;

  @SuppressWarnings("unused")
  public static String lazyClassKeyName = "com.melletia.app.ui.viewmodel.CallsViewModel";
}
