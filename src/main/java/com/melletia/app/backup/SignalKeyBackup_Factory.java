/*
 * Supplies SignalKeyBackup objects from the same dependency pair that KeyBackupManager_Factory
 * uses: a Context and a SignalKeyStore. Both are stored as providers, resolved on each get() and
 * passed to the constructor through newInstance.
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
public final class SignalKeyBackup_Factory implements Factory<SignalKeyBackup> {
  private final Provider<Context> contextProvider;

  private final Provider<SignalKeyStore> signalKeyStoreProvider;

  public SignalKeyBackup_Factory(Provider<Context> contextProvider,
      Provider<SignalKeyStore> signalKeyStoreProvider) {
    this.contextProvider = contextProvider;
    this.signalKeyStoreProvider = signalKeyStoreProvider;
  }

  @Override
  public SignalKeyBackup get() {
    return newInstance(contextProvider.get(), signalKeyStoreProvider.get());
  }

  public static SignalKeyBackup_Factory create(Provider<Context> contextProvider,
      Provider<SignalKeyStore> signalKeyStoreProvider) {
    return new SignalKeyBackup_Factory(contextProvider, signalKeyStoreProvider);
  }

  // Unlike create(), which builds a new provider-holding factory on each call, this bypasses
  // providers and constructs directly.
  public static SignalKeyBackup newInstance(Context context, SignalKeyStore signalKeyStore) {
    return new SignalKeyBackup(context, signalKeyStore);
  }
}
