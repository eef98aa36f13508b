/*
 * Holds the same class-name record for the key module's AnalyticsViewModel entry.
 */
package com.melletia.app.admin;

public final class AnalyticsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static AnalyticsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.melletia.app.admin.AnalyticsViewModel";
}
