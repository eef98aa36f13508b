/*
 * Builds a new CanaryViewModel on every get call, resolving its CanaryApi from the provider at
 * that moment rather than when the factory is created.
 */
package com.melletia.app.canary;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CanaryViewModel_Factory implements Factory<CanaryViewModel> {
  private final Provider<CanaryApi> apiProvider;

  public CanaryViewModel_Factory(Provider<CanaryApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public CanaryViewModel get() {
    return newInstance(apiProvider.get());
  }

  public static CanaryViewModel_Factory create(Provider<CanaryApi> apiProvider) {
    return new CanaryViewModel_Factory(apiProvider);
  }

  /**
   * Skips providers entirely, so code that already holds a CanaryApi can construct the view model
   * directly.
   */
  public static CanaryViewModel newInstance(CanaryApi api) {
    return new CanaryViewModel(api);
  }
}
