package com.melletia.app.panic;

public final class PinViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must equal PinViewModel's fully qualified name, so renaming that class requires updating this
   * string.
   */
  public static String lazyClassKeyName = "com.melletia.app.panic.PinViewModel";

  /**
   * Keeps a reference to the view model class used as the lazy class key of
   * {@link PinViewModel_HiltModules.KeyModule#provide}.
   */
  @SuppressWarnings("unused")
  static PinViewModel keepFieldType;
}
