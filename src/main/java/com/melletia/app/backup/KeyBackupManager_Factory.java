/*
 * Creates KeyBackupManager instances from a Context and a SignalKeyStore held behind providers.
 * get() resolves both providers each time it is called and forwards the values to newInstance,
 * which invokes the constructor.
 */
package com.melletia.app.backup;

import android.content.Context;

import com.melletia.app.crypto.signal.SignalKeyStore;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class KeyBackupManager_Factory implements Factory<KeyBackupManager> {
  private final Provider<Context> contextProvider;

  private final Provider<SignalKeyStore> signalKeyStoreProvider;

  public KeyBackupManager_Factory(Provider<Context> contextProvider,
      Provider<SignalKeyStore> signalKeyStoreProvider) {
    this.contextProvider = contextProvider;
    this.signalKeyStoreProvider = signalKeyStoreProvider;
  }

  @Override
  public KeyBackupManager get() {
    // The providers are not read in the constructor, so both dependencies are resolved only when a
    // KeyBackupManager is requested.
    return newInstance(contextProvider.get(), signalKeyStoreProvider.get());
  }

  public static KeyBackupManager_Factory create(Provider<Context> contextProvider,
      Provider<SignalKeyStore> signalKeyStoreProvider) {
    return new KeyBackupManager_Factory(contextProvider, signalKeyStoreProvider);
  }

  public static KeyBackupManager newInstance(Context context,
      SignalKeyStore signalKeyStore) {
    return new KeyBackupManager(context, signalKeyStore);
  }
}
