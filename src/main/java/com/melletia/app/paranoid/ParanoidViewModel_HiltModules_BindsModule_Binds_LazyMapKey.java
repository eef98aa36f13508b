/*
 * Holds ParanoidViewModel's fully qualified name as the string form of the BindsModule map key.
 */
package com.melletia.app.paranoid;

public final class ParanoidViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ParanoidViewModel keepFieldType;

  public static String lazyClassKeyName = "com.melletia.app.paranoid.ParanoidViewModel";
}
