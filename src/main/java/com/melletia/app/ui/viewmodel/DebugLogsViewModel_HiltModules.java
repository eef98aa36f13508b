/*
 * Registers DebugLogsViewModel under one lazy class key in two Dagger maps. KeyModule maps it to a
 * constant true, and BindsModule maps it to the injected instance viewed as a ViewModel.
 */
package com.melletia.app.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DebugLogsViewModel_HiltModules {
  private DebugLogsViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DebugLogsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Dagger implements this bodiless binding by upcasting the DebugLogsViewModel it already knows
     * how to build.
     */
    @Binds
    @IntoMap
    @LazyClassKey(DebugLogsViewModel.class)
    public abstract ViewModel binds(DebugLogsViewModel vm);
  }
}
