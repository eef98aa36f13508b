package com.melletia.app.billing;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class BillingHiltModule_ProvideBillingApiFactory implements Factory<BillingApi> {
  private final Provider<Retrofit> retrofitProvider;

  public BillingHiltModule_ProvideBillingApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public BillingApi get() {
    // Nothing is cached here: each get() reads the Retrofit provider and calls the module again.
    return provideBillingApi(retrofitProvider.get());
  }

  public static BillingHiltModule_ProvideBillingApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new BillingHiltModule_ProvideBillingApiFactory(retrofitProvider);
  }

  public static BillingApi provideBillingApi(Retrofit retrofit) {
    // checkNotNullFromProvides throws if the module returns null, so a missing BillingApi fails here
    // rather than in a later caller.
    return Preconditions.checkNotNullFromProvides(BillingHiltModule.INSTANCE.provideBillingApi(retrofit));
  }
}
