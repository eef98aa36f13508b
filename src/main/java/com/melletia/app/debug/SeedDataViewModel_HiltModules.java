/*
 * Declares two Dagger modules keyed by SeedDataViewModel.class: BindsModule puts the view model
 * into a map of ViewModel bindings, and KeyModule puts true into a parallel map under the same
 * class key.
 */
package com.melletia.app.debug;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SeedDataViewModel_HiltModules {
  private SeedDataViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SeedDataViewModel.class)
    public abstract ViewModel binds(SeedDataViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SeedDataViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
