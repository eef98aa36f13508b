/*
 * Presents the NewConversationViewModel key module's static boolean as a Dagger Factory<Boolean>.
 * create() always returns the same instance, and get() boxes what provide() returns.
 */
package com.melletia.app.ui.viewmodel;

import dagger.internal.Factory;

public final class NewConversationViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static NewConversationViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return NewConversationViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder on the first create() call, giving one lazily built INSTANCE.
   */
  private static final class InstanceHolder {
    private static final NewConversationViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new NewConversationViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
