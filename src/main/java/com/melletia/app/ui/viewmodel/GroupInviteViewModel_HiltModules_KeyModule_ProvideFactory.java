/*
 * Turns the GroupInviteViewModel key module's static boolean into a Dagger Factory<Boolean>.
 * create() shares one instance, and get() returns the boxed value of provide().
 */
package com.melletia.app.ui.viewmodel;

import dagger.internal.Factory;

public final class GroupInviteViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static GroupInviteViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return GroupInviteViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Class initialization of this holder happens on first use, which makes INSTANCE lazy and
   * single.
   */
  private static final class InstanceHolder {
    private static final GroupInviteViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new GroupInviteViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
