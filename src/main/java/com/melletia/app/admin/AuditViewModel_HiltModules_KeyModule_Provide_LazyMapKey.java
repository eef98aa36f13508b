/*
 * Holds the same class-name record for the key module's AuditViewModel entry.
 */
package com.melletia.app.admin;

public final class AuditViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static AuditViewModel keepFieldType;

  public static String lazyClassKeyName = "com.melletia.app.admin.AuditViewModel";
}
