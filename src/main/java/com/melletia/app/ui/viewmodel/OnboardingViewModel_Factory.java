/*
 * Builds OnboardingViewModel instances for Dagger: get fetches a UserPreferencesRepository from
 * the stored provider and passes it to newInstance, which calls the constructor.
 */
package com.melletia.app.ui.viewmodel;

import com.melletia.app.data.preferences.UserPreferencesRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OnboardingViewModel_Factory implements Factory<OnboardingViewModel> {
  private final Provider<UserPreferencesRepository> repoProvider;

  public OnboardingViewModel_Factory(Provider<UserPreferencesRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public OnboardingViewModel get() {
    // Each get re-queries the provider, so whether the repository is shared is decided by that
    // provider.
    return newInstance(repoProvider.get());
  }

  public static OnboardingViewModel_Factory create(Provider<UserPreferencesRepository> repoProvider) {
    return new OnboardingViewModel_Factory(repoProvider);
  }

  public static OnboardingViewModel newInstance(UserPreferencesRepository repo) {
    return new OnboardingViewModel(repo);
  }
}
