/*
 * Records the map key as a class-name string, with a field typed to that class.
 */
package com.melletia.app.ui.viewmodel;

public final class OAuthCallbackViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.melletia.app.ui.viewmodel.OAuthCallbackViewModel";

  static OAuthCallbackViewModel keepFieldType;
}
