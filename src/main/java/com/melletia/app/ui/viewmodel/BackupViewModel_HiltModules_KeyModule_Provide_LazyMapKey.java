/*
 * Supplies the class-name key and a typed reference for the flag entry of BackupViewModel in the
 * lazy map.
 */
package com.melletia.app.ui.viewmodel;

public final class BackupViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  @SuppressWarnings("unused")
  static BackupViewModel keptType;

  @SuppressWarnings("unused")
  public static String lazyClassKeyName = "com.melletia.app.ui.viewmodel.BackupViewModel";
}
