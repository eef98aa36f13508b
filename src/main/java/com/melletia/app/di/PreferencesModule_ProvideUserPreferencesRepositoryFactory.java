/*
 * Builds the UserPreferencesRepository from an Android Context and the UserPreferencesApi, so
 * obtaining a repository also calls the API provider. get resolves the context first, then the
 * API, and passes both to provideUserPreferencesRepository, which delegates to PreferencesModule
 * and throws on a null result.
 */
package com.melletia.app.di;

import android.content.Context;

import com.melletia.app.data.preferences.UserPreferencesRepository;
import com.melletia.app.data.remote.api.UserPreferencesApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PreferencesModule_ProvideUserPreferencesRepositoryFactory implements Factory<UserPreferencesRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<UserPreferencesApi> apiProvider;

  public PreferencesModule_ProvideUserPreferencesRepositoryFactory(
      Provider<Context> contextProvider, Provider<UserPreferencesApi> apiProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public UserPreferencesRepository get() {
    // Java evaluates arguments left to right, so if the context provider throws, the API provider
    // is never called.
    return provideUserPreferencesRepository(contextProvider.get(), apiProvider.get());
  }

  public static PreferencesModule_ProvideUserPreferencesRepositoryFactory create(
      Provider<Context> contextProvider, Provider<UserPreferencesApi> apiProvider) {
    return new PreferencesModule_ProvideUserPreferencesRepositoryFactory(contextProvider, apiProvider);
  }

  public static UserPreferencesRepository provideUserPreferencesRepository(Context context,
      UserPreferencesApi api) {
    return Preconditions.checkNotNullFromProvides(PreferencesModule.INSTANCE.provideUserPreferencesRepository(context, api));
  }
}
