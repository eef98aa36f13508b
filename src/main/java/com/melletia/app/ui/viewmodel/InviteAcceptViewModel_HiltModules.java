/*
 * Places InviteAcceptViewModel in two Dagger maps under the same lazy class key. KeyModule adds a
 * constant true for it, and BindsModule adds the injected view model as a ViewModel.
 */
package com.melletia.app.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class InviteAcceptViewModel_HiltModules {
  private InviteAcceptViewModel_HiltModules() {
  }

  /**
   * Only a static provide() lives here, so Dagger calls it without creating the module, which the
   * private constructor forbids anyway.
   */
  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(InviteAcceptViewModel.class)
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
    @LazyClassKey(InviteAcceptViewModel.class)
    public abstract ViewModel binds(InviteAcceptViewModel vm);
  }
}
