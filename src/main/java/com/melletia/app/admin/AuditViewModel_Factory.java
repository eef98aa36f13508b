/*
 * Creates AuditViewModel. get() fetches the current AuditRepository from its provider and passes
 * it to newInstance, so each call gives a new view model.
 */
package com.melletia.app.admin;

import dagger.internal.Factory;
import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AuditViewModel_Factory implements Factory<AuditViewModel> {
  private final Provider<AuditRepository> repositoryProvider;

  public AuditViewModel_Factory(Provider<AuditRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AuditViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static AuditViewModel_Factory create(Provider<AuditRepository> repositoryProvider) {
    return new AuditViewModel_Factory(repositoryProvider);
  }

  // Static, so a caller that already holds a repository can build the view model without a
  // provider.
  public static AuditViewModel newInstance(AuditRepository repository) {
    return new AuditViewModel(repository);
  }
}
