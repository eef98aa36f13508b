/*
 * Names BillingViewModel as the string key for the BindsModule map entry.
 */
package com.melletia.app.billing;

public final class BillingViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.melletia.app.billing.BillingViewModel";

  static BillingViewModel keepFieldType;
}
