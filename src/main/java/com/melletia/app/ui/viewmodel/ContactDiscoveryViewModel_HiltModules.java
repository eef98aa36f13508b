/*
 * Declares two Dagger modules for ContactDiscoveryViewModel. One binds the instance into a
 * class-keyed lazy map as a ViewModel, and the other puts a true flag into a map under the same
 * key.
 */
package com.melletia.app.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ContactDiscoveryViewModel_HiltModules {
  private ContactDiscoveryViewModel_HiltModules() {}

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(ContactDiscoveryViewModel.class)
    public abstract ViewModel binds(ContactDiscoveryViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(ContactDiscoveryViewModel.class)
    public static boolean provide() {
      // Constant; the entry signals only that the key is present.
      return true;
    }
  }
}
