/*
 * Builds SeedDataHelper instances: get pulls a MelletiaRepository from the held provider and
 * passes it to newInstance, which constructs a new helper on every call.
 */
package com.melletia.app.debug;

import com.melletia.app.data.repository.MelletiaRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SeedDataHelper_Factory implements Factory<SeedDataHelper> {
  private final Provider<MelletiaRepository> repositoryProvider;

  public SeedDataHelper_Factory(Provider<MelletiaRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SeedDataHelper get() {
    // The repository is resolved on each call rather than once when the factory is built.
    return newInstance(repositoryProvider.get());
  }

  public static SeedDataHelper_Factory create(Provider<MelletiaRepository> repositoryProvider) {
    return new SeedDataHelper_Factory(repositoryProvider);
  }

  public static SeedDataHelper newInstance(MelletiaRepository repository) {
    return new SeedDataHelper(repository);
  }
}
