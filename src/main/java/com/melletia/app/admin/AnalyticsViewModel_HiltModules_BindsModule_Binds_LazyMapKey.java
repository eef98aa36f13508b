/*
 * Holds AnalyticsViewModel's fully qualified name as the string form of its lazy map key.
 */
package com.melletia.app.admin;

public final class AnalyticsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static AnalyticsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.melletia.app.admin.AnalyticsViewModel";
}
