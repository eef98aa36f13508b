/*
 * Registers GroupViewModel in two maps keyed by its class: KeyModule adds a true marker under that
 * key, and BindsModule maps the same key to the view model bound as a ViewModel.
 */
package com.melletia.app.group;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class GroupViewModel_HiltModules {
  /**
   * Private, so this holder class is never instantiated.
   */
  private GroupViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(GroupViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(GroupViewModel.class)
    public abstract ViewModel binds(GroupViewModel vm);
  }
}
