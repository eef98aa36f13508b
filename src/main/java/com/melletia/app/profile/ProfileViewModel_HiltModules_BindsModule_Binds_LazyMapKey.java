/*
 * Holds ProfileViewModel's fully qualified name as the string form of the BindsModule map key.
 */
package com.melletia.app.profile;

public final class ProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ProfileViewModel keepFieldType;

  public static String lazyClassKeyName = "com.melletia.app.profile.ProfileViewModel";
}
