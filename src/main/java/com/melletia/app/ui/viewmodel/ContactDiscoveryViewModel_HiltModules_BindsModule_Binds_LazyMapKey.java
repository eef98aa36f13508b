/*
 * Names ContactDiscoveryViewModel as the lazy map key for its ViewModel binding, alongside a typed
 * reference to the class.
 */
package com.melletia.app.ui.viewmodel;

public final class ContactDiscoveryViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  @SuppressWarnings("unused")
  static ContactDiscoveryViewModel keptType;

  @SuppressWarnings("unused")
  public static String lazyClassKeyName = "com.melletia.app.ui.viewmodel.ContactDiscoveryViewModel";
}
