/*
 * Supplies ConferenceApi objects to the Dagger graph by taking a Retrofit from the stored provider
 * and passing it to provideConferenceApi on ConferenceApiModule.INSTANCE. The static create and
 * provideConferenceApi let callers build the factory or call the module method directly.
 */
package com.melletia.app.conference;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ConferenceApiModule_ProvideConferenceApiFactory implements Factory<ConferenceApi> {
  private final Provider<Retrofit> retrofitProvider;

  public ConferenceApiModule_ProvideConferenceApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ConferenceApi get() {
    return provideConferenceApi(retrofitProvider.get());
  }

  public static ConferenceApiModule_ProvideConferenceApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new ConferenceApiModule_ProvideConferenceApiFactory(retrofitProvider);
  }

  public static ConferenceApi provideConferenceApi(Retrofit retrofit) {
    // A null from the module method raises a NullPointerException here instead of reaching whoever
    // asked for the ConferenceApi.
    return Preconditions.checkNotNullFromProvides(ConferenceApiModule.INSTANCE.provideConferenceApi(retrofit));
  }
}
