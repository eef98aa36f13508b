/*
 * Supplies AnalyticsApi from Retrofit. get() takes the current Retrofit from its provider and
 * passes it to AdminHiltModule.provideAnalyticsApi. The static methods build the factory or the
 * API without an instance.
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
public final class AdminHiltModule_ProvideAnalyticsApiFactory implements Factory<AnalyticsApi> {
  private final Provider<Retrofit> retrofitProvider;

  public AdminHiltModule_ProvideAnalyticsApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AnalyticsApi get() {
    // Nothing is kept, so two get() calls mean two module calls.
    return provideAnalyticsApi(retrofitProvider.get());
  }

  public static AdminHiltModule_ProvideAnalyticsApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new AdminHiltModule_ProvideAnalyticsApiFactory(retrofitProvider);
  }

  public static AnalyticsApi provideAnalyticsApi(Retrofit retrofit) {
    // A null from the module throws an exception right here, not in whatever injects AnalyticsApi.
    return Preconditions.checkNotNullFromProvides(AdminHiltModule.INSTANCE.provideAnalyticsApi(retrofit));
  }
}
