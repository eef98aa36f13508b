/*
 * Exposes the CallApi produced by CallHiltModule's companion provideCallApi method as a Dagger
 * factory. get() resolves the Retrofit instance and delegates to that method.
 */
package com.melletia.app.call;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CallHiltModule_Companion_ProvideCallApiFactory implements Factory<CallApi> {
  private final Provider<Retrofit> retrofitProvider;

  public CallHiltModule_Companion_ProvideCallApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public CallApi get() {
    return provideCallApi(retrofitProvider.get());
  }

  public static CallHiltModule_Companion_ProvideCallApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new CallHiltModule_Companion_ProvideCallApiFactory(retrofitProvider);
  }

  public static CallApi provideCallApi(Retrofit retrofit) {
    // checkNotNullFromProvides throws if the module method returns null, so a null API fails when
    // it is provided instead of reaching its dependents.
    return Preconditions.checkNotNullFromProvides(CallHiltModule.Companion.provideCallApi(retrofit));
  }
}
