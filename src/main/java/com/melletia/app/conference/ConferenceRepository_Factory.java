/*
 * Builds a new ConferenceRepository on every get call, resolving its ConferenceApi from the
 * provider at that moment; create wraps a provider and newInstance accepts an API object directly.
 */
package com.melletia.app.conference;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConferenceRepository_Factory implements Factory<ConferenceRepository> {
  private final Provider<ConferenceApi> apiProvider;

  public ConferenceRepository_Factory(Provider<ConferenceApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public ConferenceRepository get() {
    return newInstance(apiProvider.get());
  }

  public static ConferenceRepository_Factory create(Provider<ConferenceApi> apiProvider) {
    return new ConferenceRepository_Factory(apiProvider);
  }

  /**
   * Static entry point that needs no provider, so code holding a ConferenceApi can construct the
   * repository itself.
   */
  public static ConferenceRepository newInstance(ConferenceApi api) {
    return new ConferenceRepository(api);
  }
}
