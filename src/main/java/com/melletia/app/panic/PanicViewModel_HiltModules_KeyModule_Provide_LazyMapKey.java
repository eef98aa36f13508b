package com.melletia.app.panic;

public final class PanicViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must equal PanicViewModel's fully qualified name, so renaming that class requires updating
   * this string.
   */
  public static String lazyClassKeyName = "com.melletia.app.panic.PanicViewModel";

  /**
   * Keeps a reference to the view model class used as the lazy class key of
   * {@link PanicViewModel_HiltModules.KeyModule#provide}.
   */
  @SuppressWarnings("unused")
  static PanicViewModel keepFieldType;
}
