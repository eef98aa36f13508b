/*
 * Dagger factory for GroupApi. get() resolves the shared Retrofit through its provider and passes
 * it to GroupApiModule's provideGroupApi. A null return becomes a NullPointerException, so no null
 * API is injected. create() wraps a given provider in a new factory.
 */
package com.melletia.app.group;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class GroupApiModule_ProvideGroupApiFactory implements Factory<GroupApi> {
  private final Provider<Retrofit> retrofitProvider;

  public GroupApiModule_ProvideGroupApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public GroupApi get() {
    return provideGroupApi(retrofitProvider.get());
  }

  public static GroupApiModule_ProvideGroupApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new GroupApiModule_ProvideGroupApiFactory(retrofitProvider);
  }

  public static GroupApi provideGroupApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(GroupApiModule.INSTANCE.provideGroupApi(retrofit));
  }
}
