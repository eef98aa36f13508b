/*
 * Wraps the ContactRequestsViewModel key module's constant as a Dagger Factory<Boolean>: create()
 * hands out one shared instance, and get() boxes whatever the static provide() returns.
 */
package com.melletia.app.ui.viewmodel;

import dagger.internal.Factory;

public final class ContactRequestsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ContactRequestsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ContactRequestsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder only on the first create() call, so INSTANCE is built lazily
   * and exactly once.
   */
  private static final class InstanceHolder {
    private static final ContactRequestsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ContactRequestsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
