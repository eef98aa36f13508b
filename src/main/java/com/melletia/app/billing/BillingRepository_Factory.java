/*
 * Wraps BillingRepository construction for Dagger. The single BillingApi provider is kept and read
 * only when get() runs, which passes the API to the constructor via newInstance.
 */
package com.melletia.app.billing;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class BillingRepository_Factory implements Factory<BillingRepository> {
  private final Provider<BillingApi> apiProvider;

  public BillingRepository_Factory(Provider<BillingApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public BillingRepository get() {
    // The API is resolved anew on each call; this class keeps no resolved instance.
    return newInstance(apiProvider.get());
  }

  public static BillingRepository_Factory create(Provider<BillingApi> apiProvider) {
    return new BillingRepository_Factory(apiProvider);
  }

  public static BillingRepository newInstance(BillingApi api) {
    return new BillingRepository(api);
  }
}
