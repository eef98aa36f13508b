/*
 * Produces FeedbackViewModel instances backed by the same BillingRepository type that
 * BillingViewModel uses. get() resolves the repository provider and forwards it to newInstance,
 * which calls the constructor.
 */
package com.melletia.app.billing;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class FeedbackViewModel_Factory implements Factory<FeedbackViewModel> {
  private final Provider<BillingRepository> repositoryProvider;

  public FeedbackViewModel_Factory(Provider<BillingRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public FeedbackViewModel get() {
    // Nothing is cached here; every get() builds a new FeedbackViewModel.
    return newInstance(repositoryProvider.get());
  }

  public static FeedbackViewModel_Factory create(
      Provider<BillingRepository> repositoryProvider) {
    return new FeedbackViewModel_Factory(repositoryProvider);
  }

  public static FeedbackViewModel newInstance(BillingRepository repository) {
    return new FeedbackViewModel(repository);
  }
}
