/*
 * Supplies SeedDataViewModel instances: get resolves a SeedDataHelper from its provider and hands
 * it to newInstance, which constructs a fresh view model; create only wraps a provider in a new
 * factory.
 */
package com.melletia.app.debug;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SeedDataViewModel_Factory implements Factory<SeedDataViewModel> {
  private final Provider<SeedDataHelper> helperProvider;

  public SeedDataViewModel_Factory(Provider<SeedDataHelper> helperProvider) {
    this.helperProvider = helperProvider;
  }

  @Override
  public SeedDataViewModel get() {
    // The helper is looked up again on every get, so each view model receives whatever the helper
    // provider returns at that moment.
    return newInstance(helperProvider.get());
  }

  public static SeedDataViewModel_Factory create(Provider<SeedDataHelper> helperProvider) {
    return new SeedDataViewModel_Factory(helperProvider);
  }

  public static SeedDataViewModel newInstance(SeedDataHelper helper) {
    return new SeedDataViewModel(helper);
  }
}
