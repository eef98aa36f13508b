/*
 * Declares two Dagger modules that put CanaryViewModel into class-keyed maps: KeyModule adds a
 * boolean marker under the CanaryViewModel key, and BindsModule maps the same key to the injected
 * CanaryViewModel exposed as a ViewModel.
 */
package com.melletia.app.canary;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CanaryViewModel_HiltModules {
  /**
   * Private constructor: the outer class only groups the nested modules and is never instantiated.
   */
  private CanaryViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CanaryViewModel.class)
    public static boolean provide() {
      // Every call returns true, so the value carries no information; only the presence of the key
      // in the map counts.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(CanaryViewModel.class)
    public abstract ViewModel binds(CanaryViewModel vm);
  }
}
