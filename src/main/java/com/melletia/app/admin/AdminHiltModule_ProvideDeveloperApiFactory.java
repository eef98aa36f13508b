/*
 * Supplies a DeveloperApi the same way: each get call asks the Retrofit provider for an instance
 * and passes it to the module's provideDeveloperApi.
 */
package com.melletia.app.admin;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AdminHiltModule_ProvideDeveloperApiFactory implements Factory<DeveloperApi> {
  private final Provider<Retrofit> retrofitProvider;

  public AdminHiltModule_ProvideDeveloperApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public DeveloperApi get() {
    // This factory keeps no instance, so each get call invokes the module again.
    return provideDeveloperApi(retrofitProvider.get());
  }

  public static AdminHiltModule_ProvideDeveloperApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new AdminHiltModule_ProvideDeveloperApiFactory(retrofitProvider);
  }

  public static DeveloperApi provideDeveloperApi(Retrofit retrofit) {
    // A null from the module throws a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(AdminHiltModule.INSTANCE.provideDeveloperApi(retrofit));
  }
}
