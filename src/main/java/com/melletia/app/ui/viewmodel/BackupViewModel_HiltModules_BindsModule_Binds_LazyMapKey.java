/*
 * Supplies the class-name string used as the lazy map key when BackupViewModel is bound as a
 * ViewModel.
 */
package com.melletia.app.ui.viewmodel;

public final class BackupViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  @SuppressWarnings("unused")
  static BackupViewModel keptType;

  @SuppressWarnings("unused")
  public static String lazyClassKeyName = "com.melletia.app.ui.viewmodel.BackupViewModel";
}
