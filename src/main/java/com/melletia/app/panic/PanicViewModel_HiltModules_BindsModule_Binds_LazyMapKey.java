package com.melletia.app.panic;

public final class PanicViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must equal PanicViewModel's fully qualified name, so renaming that class requires updating
   * this string.
   */
  public static String lazyClassKeyName = "com.melletia.app.panic.PanicViewModel";

  /**
   * Keeps a reference to the view model class used as the lazy class key of
   * {@link PanicViewModel_HiltModules.BindsModule#binds}.
   */
  @SuppressWarnings("unused")
  static PanicViewModel keepFieldType;
}
