/*
 * Builds SafetyNumberViewModel objects for Dagger from three providers: a Signal key store, a
 * trust event bus and an auth repository. create wraps the providers in a new factory. Each get
 * call asks every provider for a value at that moment and passes the three values, in constructor
 * order, to newInstance.
 */
package com.melletia.app.ui.screens.contacts;

import com.melletia.app.crypto.signal.SignalKeyStore;
import com.melletia.app.crypto.signal.SignalTrustEventBus;
import com.melletia.app.data.repository.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SafetyNumberViewModel_Factory implements Factory<SafetyNumberViewModel> {
  private final Provider<SignalKeyStore> keyStoreProvider;

  private final Provider<SignalTrustEventBus> trustEventBusProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  /**
   * Only stores the providers; nothing is resolved until get runs.
   */
  public SafetyNumberViewModel_Factory(Provider<SignalKeyStore> keyStoreProvider,
      Provider<SignalTrustEventBus> trustEventBusProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.keyStoreProvider = keyStoreProvider;
    this.trustEventBusProvider = trustEventBusProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public SafetyNumberViewModel get() {
    // Providers are read on every call, not cached here, so whether two view models share a key
    // store depends on how that provider is scoped.
    return newInstance(keyStoreProvider.get(), trustEventBusProvider.get(), authRepositoryProvider.get());
  }

  public static SafetyNumberViewModel_Factory create(Provider<SignalKeyStore> keyStoreProvider,
      Provider<SignalTrustEventBus> trustEventBusProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new SafetyNumberViewModel_Factory(keyStoreProvider, trustEventBusProvider, authRepositoryProvider);
  }

  /**
   * Builds the view model directly for callers that already hold all three dependencies.
   */
  public static SafetyNumberViewModel newInstance(SignalKeyStore keyStore,
      SignalTrustEventBus trustEventBus, AuthRepository authRepository) {
    return new SafetyNumberViewModel(keyStore, trustEventBus, authRepository);
  }
}
