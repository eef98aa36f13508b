/*
 * Pairs a typed field with the class-name string that serves as the lazy map key for the binding
 * of SafetyNumberViewModel.
 */
package com.melletia.app.ui.screens.contacts;

public final class SafetyNumberViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  @SuppressWarnings("unused")
  static SafetyNumberViewModel keptType;

  /**
   * Equals the fully qualified name of SafetyNumberViewModel in this package.
   */
  @SuppressWarnings("unused")
  public static String lazyClassKeyName =
      "com.melletia.app.ui.screens.contacts.SafetyNumberViewModel";
}
