/*
 * Registers PanicViewModel in the graph's ViewModel map through two modules that share one lazy
 * class key. BindsModule supplies the instance, and KeyModule records the key with a true marker.
 */
package com.melletia.app.panic;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PanicViewModel_HiltModules {
  private PanicViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The map key is the class name, so the class is only loaded on lookup.
     */
    @Binds
    @IntoMap
    @LazyClassKey(PanicViewModel.class)
    public abstract ViewModel binds(PanicViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Adds true under the same key, so the key can be checked without building a view model.
     */
    @Provides
    @IntoMap
    @LazyClassKey(PanicViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
