/*
 * Builds SuggestionsViewModel objects from a SuggestionsRepository provider. The map bindings in
 * SuggestionsViewModel_HiltModules key the view model by its class, while this factory constructs
 * it. Each get() resolves the repository once and passes it to the constructor without checks.
 */
package com.melletia.app.suggestions;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SuggestionsViewModel_Factory implements Factory<SuggestionsViewModel> {
  private final Provider<SuggestionsRepository> repositoryProvider;

  public SuggestionsViewModel_Factory(Provider<SuggestionsRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SuggestionsViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static SuggestionsViewModel_Factory create(
      Provider<SuggestionsRepository> repositoryProvider) {
    return new SuggestionsViewModel_Factory(repositoryProvider);
  }

  public static SuggestionsViewModel newInstance(SuggestionsRepository repository) {
    return new SuggestionsViewModel(repository);
  }
}
