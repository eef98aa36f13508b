/*
 * Supplies the OkHttpClient for ntfy traffic: get takes an OkHttpClient from okHttpClientProvider
 * and hands it to NtfyHiltModule.INSTANCE.provideNtfyOkHttpClient, whose result is what consumers
 * receive.
 */
package com.melletia.app.push;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NtfyHiltModule_ProvideNtfyOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  public NtfyHiltModule_ProvideNtfyOkHttpClientFactory(
      Provider<OkHttpClient> okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideNtfyOkHttpClient(okHttpClientProvider.get());
  }

  public static NtfyHiltModule_ProvideNtfyOkHttpClientFactory create(
      Provider<OkHttpClient> okHttpClientProvider) {
    return new NtfyHiltModule_ProvideNtfyOkHttpClientFactory(okHttpClientProvider);
  }

  public static OkHttpClient provideNtfyOkHttpClient(OkHttpClient okHttpClient) {
    // Consumers receive the module's return value, not the input client; a null return throws in
    // checkNotNullFromProvides.
    return Preconditions.checkNotNullFromProvides(NtfyHiltModule.INSTANCE.provideNtfyOkHttpClient(okHttpClient));
  }
}
