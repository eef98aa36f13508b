/*
 * Declares two Dagger modules that put SafetyNumberViewModel into maps keyed lazily by its class.
 * One binds the instance as a ViewModel, and the other records a true flag under the same class
 * key.
 */
package com.melletia.app.ui.screens.contacts;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SafetyNumberViewModel_HiltModules {
  private SafetyNumberViewModel_HiltModules() {}

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(SafetyNumberViewModel.class)
    public abstract ViewModel binds(SafetyNumberViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(SafetyNumberViewModel.class)
    public static boolean provide() {
      // Fixed at true, so the entry carries nothing beyond the presence of its key.
      return true;
    }
  }
}
