/*
 * Wraps InviteAcceptViewModel_HiltModules.KeyModule.provide() in a Dagger Factory<Boolean>.
 * create() returns one shared factory, and get() boxes the static result.
 */
package com.melletia.app.ui.viewmodel;

import dagger.internal.Factory;

public final class InviteAcceptViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static InviteAcceptViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return InviteAcceptViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: INSTANCE is built only when create() first loads this class.
   */
  private static final class InstanceHolder {
    private static final InviteAcceptViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new InviteAcceptViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
