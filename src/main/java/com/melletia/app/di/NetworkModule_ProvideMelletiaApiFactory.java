/*
 * Turns a Retrofit instance into the MelletiaApi: get resolves Retrofit from its provider, then
 * provideMelletiaApi asks NetworkModule for the API and throws on null.
 */
package com.melletia.app.di;

import com.melletia.app.data.remote.api.MelletiaApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideMelletiaApiFactory implements Factory<MelletiaApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideMelletiaApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public MelletiaApi get() {
    // Retrofit is looked up on each get; this factory stores no API object between calls.
    return provideMelletiaApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideMelletiaApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideMelletiaApiFactory(retrofitProvider);
  }

  public static MelletiaApi provideMelletiaApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideMelletiaApi(retrofit));
  }
}
