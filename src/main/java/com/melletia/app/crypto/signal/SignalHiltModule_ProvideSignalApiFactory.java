/*
 * Supplies SignalApi. get() pulls Retrofit from its provider on each call and hands it to
 * SignalHiltModule.provideSignalApi. The static create and provideSignalApi work without an
 * instance.
 */
package com.melletia.app.crypto.signal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class SignalHiltModule_ProvideSignalApiFactory implements Factory<SignalApi> {
  private final Provider<Retrofit> retrofitProvider;

  public SignalHiltModule_ProvideSignalApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public SignalApi get() {
    // No instance is kept, so each get() builds through the module again.
    return provideSignalApi(retrofitProvider.get());
  }

  public static SignalHiltModule_ProvideSignalApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new SignalHiltModule_ProvideSignalApiFactory(retrofitProvider);
  }

  public static SignalApi provideSignalApi(Retrofit retrofit) {
    // A null from the module fails here with an exception, not later in a caller.
    return Preconditions.checkNotNullFromProvides(SignalHiltModule.INSTANCE.provideSignalApi(retrofit));
  }
}
