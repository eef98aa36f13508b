/*
 * Registers BillingViewModel in two Dagger multibound maps under one lazy class key. KeyModule
 * contributes a constant true value under that key. BindsModule contributes the BillingViewModel
 * binding itself, upcast to ViewModel, under the same key.
 */
package com.melletia.app.billing;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BillingViewModel_HiltModules {
  private BillingViewModel_HiltModules() {
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(BillingViewModel.class)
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
    @LazyClassKey(BillingViewModel.class)
    public abstract ViewModel binds(BillingViewModel vm);
  }
}
