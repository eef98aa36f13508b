/*
 * Contributes GroupInviteViewModel to two Dagger map multibindings, keyed lazily by its class.
 * KeyModule stores a constant true, and BindsModule stores the injected view model typed as
 * ViewModel.
 */
package com.melletia.app.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class GroupInviteViewModel_HiltModules {
  private GroupInviteViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(GroupInviteViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Abstract binding with no body. Dagger upcasts its own GroupInviteViewModel binding, so no
     * module instance is needed.
     */
    @Binds
    @IntoMap
    @LazyClassKey(GroupInviteViewModel.class)
    public abstract ViewModel binds(GroupInviteViewModel vm);
  }
}
