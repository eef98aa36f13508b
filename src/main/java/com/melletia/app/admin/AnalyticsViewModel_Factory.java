/*
 * Builds AnalyticsViewModel. get() reads the repository from its provider and passes it to
 * newInstance, which can also be called statically.
 */
package com.melletia.app.admin;

import dagger.internal.Factory;
import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AnalyticsViewModel_Factory implements Factory<AnalyticsViewModel> {
  private final Provider<AnalyticsRepository> repositoryProvider;

  public AnalyticsViewModel_Factory(Provider<AnalyticsRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AnalyticsViewModel get() {
    // Each call returns a new view model. Reuse across configuration changes comes from the
    // ViewModelStore, not from this factory.
    return newInstance(repositoryProvider.get());
  }

  public static AnalyticsViewModel_Factory create(Provider<AnalyticsRepository> repositoryProvider) {
    return new AnalyticsViewModel_Factory(repositoryProvider);
  }

  public static AnalyticsViewModel newInstance(AnalyticsRepository repository) {
    return new AnalyticsViewModel(repository);
  }
}
