/*
 * Creates an AnalyticsRepository on each get call by taking an AnalyticsApi from the provider and
 * passing it to the constructor.
 */
package com.melletia.app.admin;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AnalyticsRepository_Factory implements Factory<AnalyticsRepository> {
  private final Provider<AnalyticsApi> apiProvider;

  public AnalyticsRepository_Factory(Provider<AnalyticsApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public AnalyticsRepository get() {
    return newInstance(apiProvider.get());
  }

  public static AnalyticsRepository_Factory create(Provider<AnalyticsApi> apiProvider) {
    return new AnalyticsRepository_Factory(apiProvider);
  }

  // Builds the repository directly from an AnalyticsApi and keeps no instance, so each call yields
  // a new repository.
  public static AnalyticsRepository newInstance(AnalyticsApi api) {
    return new AnalyticsRepository(api);
  }
}
