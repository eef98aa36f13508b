package com.melletia.app.admin;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AdminHiltModule_ProvideAdminApiFactory implements Factory<AdminApi> {
  private final Provider<Retrofit> retrofitProvider;

  public AdminHiltModule_ProvideAdminApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AdminApi get() {
    // Nothing is cached here: each get() reads the Retrofit provider and calls the module again.
    return provideAdminApi(retrofitProvider.get());
  }

  public static AdminHiltModule_ProvideAdminApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new AdminHiltModule_ProvideAdminApiFactory(retrofitProvider);
  }

  public static AdminApi provideAdminApi(Retrofit retrofit) {
    // checkNotNullFromProvides throws if the module returns null, so a missing AdminApi fails here
    // rather than in a later caller.
    return Preconditions.checkNotNullFromProvides(AdminHiltModule.INSTANCE.provideAdminApi(retrofit));
  }
}
