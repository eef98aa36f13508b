/*
 * Supplies UserPreferencesApi from a Retrofit instance: get resolves Retrofit, and
 * provideUserPreferencesApi asks NetworkModule for the API, throwing if it comes back null.
 */
package com.melletia.app.di;

import com.melletia.app.data.remote.api.UserPreferencesApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideUserPreferencesApiFactory implements Factory<UserPreferencesApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideUserPreferencesApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public UserPreferencesApi get() {
    // Each call fetches Retrofit again and calls the module again; nothing is cached here.
    return provideUserPreferencesApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideUserPreferencesApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    // create and the constructor are interchangeable; create only wraps the call.
    return new NetworkModule_ProvideUserPreferencesApiFactory(retrofitProvider);
  }

  public static UserPreferencesApi provideUserPreferencesApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideUserPreferencesApi(retrofit));
  }
}
