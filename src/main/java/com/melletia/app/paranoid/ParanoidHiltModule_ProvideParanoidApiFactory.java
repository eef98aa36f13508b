/*
 * Supplies ParanoidApi to the dependency graph: get asks retrofitProvider for a Retrofit on each
 * call and hands it to the static provideParanoidApi, which delegates to the ParanoidHiltModule
 * singleton.
 */
package com.melletia.app.paranoid;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ParanoidHiltModule_ProvideParanoidApiFactory implements Factory<ParanoidApi> {
  private final Provider<Retrofit> retrofitProvider;

  public ParanoidHiltModule_ProvideParanoidApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ParanoidApi get() {
    return provideParanoidApi(retrofitProvider.get());
  }

  public static ParanoidHiltModule_ProvideParanoidApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new ParanoidHiltModule_ProvideParanoidApiFactory(retrofitProvider);
  }

  public static ParanoidApi provideParanoidApi(Retrofit retrofit) {
    // A null result from the module method makes checkNotNullFromProvides throw instead of
    // returning null to the consumer.
    return Preconditions.checkNotNullFromProvides(ParanoidHiltModule.INSTANCE.provideParanoidApi(retrofit));
  }
}
