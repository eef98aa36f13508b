/*
 * Names BillingViewModel as the string key for the KeyModule map entry.
 */
package com.melletia.app.billing;

public final class BillingViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.melletia.app.billing.BillingViewModel";

  static BillingViewModel keepFieldType;
}
