/*
 * Registers CallsViewModel in two class-keyed lazy maps. BindsModule exposes the instance as a
 * ViewModel, and KeyModule adds a constant true flag under the same key.
 */
package com.melletia.app.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CallsViewModel_HiltModules {
  private CallsViewModel_HiltModules() {}

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(CallsViewModel.class)
    public abstract ViewModel binds(CallsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(CallsViewModel.class)
    public static boolean provide() {
      // The value is fixed, so the entry conveys only that the key exists.
      return true;
    }
  }
}
