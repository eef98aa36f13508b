/*
 * Creates an AuditRepository on each get call from an AuditApi taken from the injected provider.
 */
package com.melletia.app.admin;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AuditRepository_Factory implements Factory<AuditRepository> {
  // Queried at every get, not at construction, so each repository gets whatever AuditApi the
  // provider yields at that moment.
  private final Provider<AuditApi> apiProvider;

  public AuditRepository_Factory(Provider<AuditApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public AuditRepository get() {
    return newInstance(apiProvider.get());
  }

  public static AuditRepository_Factory create(Provider<AuditApi> apiProvider) {
    return new AuditRepository_Factory(apiProvider);
  }

  public static AuditRepository newInstance(AuditApi api) {
    return new AuditRepository(api);
  }
}
