/*
 * Builds an AdminRepository by fetching an AdminApi from the injected provider and passing it to
 * the repository constructor.
 */
package com.melletia.app.admin;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AdminRepository_Factory implements Factory<AdminRepository> {
  private final Provider<AdminApi> apiProvider;

  public AdminRepository_Factory(Provider<AdminApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public AdminRepository get() {
    return newInstance(apiProvider.get());
  }

  public static AdminRepository_Factory create(Provider<AdminApi> apiProvider) {
    return new AdminRepository_Factory(apiProvider);
  }

  // get delegates here, and code that already holds an AdminApi can call this without a provider.
  public static AdminRepository newInstance(AdminApi api) {
    return new AdminRepository(api);
  }
}
