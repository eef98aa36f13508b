/*
 * Declares two Dagger modules for ContactRequestsViewModel. BindsModule maps the instance as a
 * ViewModel under a lazily resolved class key, and KeyModule records a true flag under the same
 * key in a second map.
 */
package com.melletia.app.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ContactRequestsViewModel_HiltModules {
  private ContactRequestsViewModel_HiltModules() {}

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(ContactRequestsViewModel.class)
    public abstract ViewModel binds(ContactRequestsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(ContactRequestsViewModel.class)
    public static boolean provide() {
      // Fixed at true, so the entry says nothing beyond the presence of its key.
      return true;
    }
  }
}
