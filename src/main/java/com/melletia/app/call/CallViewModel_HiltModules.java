/*
 * Places CallViewModel into two Dagger multibound maps keyed lazily by its class. KeyModule
 * contributes a constant true, and BindsModule contributes the CallViewModel binding, upcast to
 * ViewModel, under the identical key.
 */
package com.melletia.app.call;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CallViewModel_HiltModules {
  private CallViewModel_HiltModules() {
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CallViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(CallViewModel.class)
    public abstract ViewModel binds(CallViewModel vm);
  }
}
