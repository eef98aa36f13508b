/*
 * Registers ParanoidViewModel in two class-keyed maps: KeyModule puts a true flag under the view
 * model's class key, and BindsModule maps that same key to the injected ParanoidViewModel typed as
 * ViewModel.
 */
package com.melletia.app.paranoid;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ParanoidViewModel_HiltModules {
  private ParanoidViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ParanoidViewModel.class)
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
    @LazyClassKey(ParanoidViewModel.class)
    public abstract ViewModel binds(ParanoidViewModel vm);
  }
}
