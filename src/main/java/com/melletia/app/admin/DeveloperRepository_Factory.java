/*
 * Creates a DeveloperRepository from a DeveloperApi obtained from the provider on each get call.
 */
package com.melletia.app.admin;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DeveloperRepository_Factory implements Factory<DeveloperRepository> {
  private final Provider<DeveloperApi> apiProvider;

  public DeveloperRepository_Factory(Provider<DeveloperApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public DeveloperRepository get() {
    return newInstance(apiProvider.get());
  }

  public static DeveloperRepository_Factory create(Provider<DeveloperApi> apiProvider) {
    return new DeveloperRepository_Factory(apiProvider);
  }

  // Constructs the repository directly from a DeveloperApi; get delegates here, and code that
  // holds an api can call this without a provider.
  public static DeveloperRepository newInstance(DeveloperApi api) {
    return new DeveloperRepository(api);
  }
}
