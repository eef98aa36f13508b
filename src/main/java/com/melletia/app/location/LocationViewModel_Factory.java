/*
 * Builds LocationViewModel from the location repository, the LocationSource and secure
 * preferences. The providers are stored by the constructor or by create and are only resolved in
 * get. get passes the three results to newInstance, the one place the view model constructor is
 * called.
 */
package com.melletia.app.location;

import com.melletia.app.data.local.SecurePreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocationViewModel_Factory implements Factory<LocationViewModel> {
  private final Provider<LocationRepository> repositoryProvider;

  private final Provider<LocationSource> locationSourceProvider;

  private final Provider<SecurePreferences> securePreferencesProvider;

  public LocationViewModel_Factory(Provider<LocationRepository> repositoryProvider,
      Provider<LocationSource> locationSourceProvider,
      Provider<SecurePreferences> securePreferencesProvider) {
    this.repositoryProvider = repositoryProvider;
    this.locationSourceProvider = locationSourceProvider;
    this.securePreferencesProvider = securePreferencesProvider;
  }

  @Override
  public LocationViewModel get() {
    // Resolution order matches the constructor parameters: repository, then location source, then
    // preferences. Each get resolves all three again and builds a new view model.
    return newInstance(repositoryProvider.get(), locationSourceProvider.get(), securePreferencesProvider.get());
  }

  public static LocationViewModel_Factory create(Provider<LocationRepository> repositoryProvider,
      Provider<LocationSource> locationSourceProvider,
      Provider<SecurePreferences> securePreferencesProvider) {
    return new LocationViewModel_Factory(repositoryProvider, locationSourceProvider, securePreferencesProvider);
  }

  public static LocationViewModel newInstance(LocationRepository repository,
      LocationSource locationSource, SecurePreferences securePreferences) {
    return new LocationViewModel(repository, locationSource, securePreferences);
  }
}
