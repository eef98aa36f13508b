/*
 * Creates a ParanoidRepository from a ParanoidApi: get resolves the API through apiProvider on
 * every call, then newInstance invokes the constructor, so nothing is cached and each get returns
 * a new repository.
 */
package com.melletia.app.paranoid;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ParanoidRepository_Factory implements Factory<ParanoidRepository> {
  private final Provider<ParanoidApi> apiProvider;

  public ParanoidRepository_Factory(Provider<ParanoidApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public ParanoidRepository get() {
    return newInstance(apiProvider.get());
  }

  public static ParanoidRepository_Factory create(Provider<ParanoidApi> apiProvider) {
    return new ParanoidRepository_Factory(apiProvider);
  }

  public static ParanoidRepository newInstance(ParanoidApi api) {
    return new ParanoidRepository(api);
  }
}
