/*
 * Supplies a SuggestionsRepository built around the SuggestionsApi from its provider. Each get()
 * resolves the API once and constructs a new repository. Because this factory holds a provider,
 * create() also allocates a new factory on every call.
 */
package com.melletia.app.suggestions;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SuggestionsRepository_Factory implements Factory<SuggestionsRepository> {
  private final Provider<SuggestionsApi> apiProvider;

  public SuggestionsRepository_Factory(Provider<SuggestionsApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public SuggestionsRepository get() {
    return newInstance(apiProvider.get());
  }

  public static SuggestionsRepository_Factory create(Provider<SuggestionsApi> apiProvider) {
    return new SuggestionsRepository_Factory(apiProvider);
  }

  public static SuggestionsRepository newInstance(SuggestionsApi api) {
    return new SuggestionsRepository(api);
  }
}
