/*
 * Creates PinViewModel from a PanicRepository and a SecurePreferences, each resolved from its own
 * provider when get() runs. PanicViewModel's factory depends on the same repository type, and
 * whether both view models receive one shared repository depends on how that provider is bound.
 */
package com.melletia.app.panic;

import com.melletia.app.data.local.SecurePreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class PinViewModel_Factory implements Factory<PinViewModel> {
  private final Provider<PanicRepository> panicRepositoryProvider;

  private final Provider<SecurePreferences> securePreferencesProvider;

  public PinViewModel_Factory(Provider<PanicRepository> panicRepositoryProvider,
      Provider<SecurePreferences> securePreferencesProvider) {
    this.panicRepositoryProvider = panicRepositoryProvider;
    this.securePreferencesProvider = securePreferencesProvider;
  }

  @Override
  public PinViewModel get() {
    // PanicRepository is resolved before SecurePreferences, and each call yields a new view model.
    return newInstance(panicRepositoryProvider.get(), securePreferencesProvider.get());
  }

  public static PinViewModel_Factory create(Provider<PanicRepository> panicRepositoryProvider,
      Provider<SecurePreferences> securePreferencesProvider) {
    return new PinViewModel_Factory(panicRepositoryProvider, securePreferencesProvider);
  }

  // Argument order must match the PinViewModel constructor: repository first, then preferences.
  public static PinViewModel newInstance(PanicRepository panicRepository,
      SecurePreferences securePreferences) {
    return new PinViewModel(panicRepository, securePreferences);
  }
}
