/*
 * Supplies KeyModule's boolean map entry through one stateless factory. create returns a single
 * holder-built instance, and get boxes the result of provide, which delegates to
 * KeyModule.provide.
 */
package com.melletia.app.ui.viewmodel;

import dagger.internal.Factory;

public final class OAuthCallbackViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static OAuthCallbackViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return OAuthCallbackViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes the holder, and so creates INSTANCE, when create first touches it.
   */
  private static final class InstanceHolder {
    private static final OAuthCallbackViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new OAuthCallbackViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
