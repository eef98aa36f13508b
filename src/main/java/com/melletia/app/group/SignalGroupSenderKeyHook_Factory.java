/*
 * Builds SignalGroupSenderKeyHook from a SignalSessionManager, which is taken from its provider on
 * every get call and handed to the constructor through newInstance.
 */
package com.melletia.app.group;

import com.melletia.app.crypto.signal.SignalSessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SignalGroupSenderKeyHook_Factory implements Factory<SignalGroupSenderKeyHook> {
  private final Provider<SignalSessionManager> sessionManagerProvider;

  public SignalGroupSenderKeyHook_Factory(
      Provider<SignalSessionManager> sessionManagerProvider) {
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public SignalGroupSenderKeyHook get() {
    // A new hook is constructed on each call; whether the session manager is shared depends on the
    // provider passed in.
    return newInstance(sessionManagerProvider.get());
  }

  public static SignalGroupSenderKeyHook_Factory create(
      Provider<SignalSessionManager> sessionManagerProvider) {
    return new SignalGroupSenderKeyHook_Factory(sessionManagerProvider);
  }

  public static SignalGroupSenderKeyHook newInstance(SignalSessionManager sessionManager) {
    return new SignalGroupSenderKeyHook(sessionManager);
  }
}
