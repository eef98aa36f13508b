/*
 * Supplies NtfyRepository by resolving an OkHttpClient and a Gson from their providers on each get
 * and passing both to NtfyHiltModule.INSTANCE.provideNtfyRepository. The static
 * provideNtfyRepository can be called directly with ready dependencies; create only stores the
 * providers and resolves nothing until get.
 */
package com.melletia.app.push;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NtfyHiltModule_ProvideNtfyRepositoryFactory implements Factory<NtfyRepository> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Gson> gsonProvider;

  public NtfyHiltModule_ProvideNtfyRepositoryFactory(Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public NtfyRepository get() {
    return provideNtfyRepository(okHttpClientProvider.get(), gsonProvider.get());
  }

  public static NtfyHiltModule_ProvideNtfyRepositoryFactory create(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
    return new NtfyHiltModule_ProvideNtfyRepositoryFactory(okHttpClientProvider, gsonProvider);
  }

  public static NtfyRepository provideNtfyRepository(OkHttpClient okHttpClient, Gson gson) {
    // A null repository from the module throws here rather than reaching a consumer.
    return Preconditions.checkNotNullFromProvides(NtfyHiltModule.INSTANCE.provideNtfyRepository(okHttpClient, gson));
  }
}
