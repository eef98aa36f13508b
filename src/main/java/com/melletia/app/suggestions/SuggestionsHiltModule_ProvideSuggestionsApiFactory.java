/*
 * Exposes the SuggestionsApi that SuggestionsHiltModule builds from a Retrofit instance. get()
 * resolves Retrofit and calls the module's INSTANCE. The static provideSuggestionsApi wraps the
 * result in checkNotNullFromProvides, which throws if the module returns null, so callers never
 * receive a null API.
 */
package com.melletia.app.suggestions;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class SuggestionsHiltModule_ProvideSuggestionsApiFactory implements Factory<SuggestionsApi> {
  private final Provider<Retrofit> retrofitProvider;

  public SuggestionsHiltModule_ProvideSuggestionsApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public SuggestionsApi get() {
    return provideSuggestionsApi(retrofitProvider.get());
  }

  public static SuggestionsHiltModule_ProvideSuggestionsApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new SuggestionsHiltModule_ProvideSuggestionsApiFactory(retrofitProvider);
  }

  public static SuggestionsApi provideSuggestionsApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(SuggestionsHiltModule.INSTANCE.provideSuggestionsApi(retrofit));
  }
}
