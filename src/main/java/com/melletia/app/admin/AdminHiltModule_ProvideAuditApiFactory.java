/*
 * Supplies an AuditApi by taking a Retrofit from its provider on each get call and passing it to
 * the module's provideAuditApi method.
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
public final class AdminHiltModule_ProvideAuditApiFactory implements Factory<AuditApi> {
  private final Provider<Retrofit> retrofitProvider;

  public AdminHiltModule_ProvideAuditApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AuditApi get() {
    return provideAuditApi(retrofitProvider.get());
  }

  public static AdminHiltModule_ProvideAuditApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new AdminHiltModule_ProvideAuditApiFactory(retrofitProvider);
  }

  // A null result from the module throws a NullPointerException here, so the failure shows up at
  // injection time rather than later, when the api is used.
  public static AuditApi provideAuditApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(AdminHiltModule.INSTANCE.provideAuditApi(retrofit));
  }
}
