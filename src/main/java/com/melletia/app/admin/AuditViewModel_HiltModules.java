/*
 * Declares AuditViewModel's two class-keyed map entries. BindsModule maps the key to the view
 * model binding, and KeyModule maps the same key to true.
 */
package com.melletia.app.admin;

import androidx.lifecycle.ViewModel;
import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AuditViewModel_HiltModules {
  private AuditViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * This entry lets a view model request for AuditViewModel be answered from the graph.
     */
    @Binds
    @IntoMap
    @LazyClassKey(AuditViewModel.class)
    public abstract ViewModel binds(AuditViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Paired with the binding above through the same AuditViewModel class key.
     */
    @Provides
    @IntoMap
    @LazyClassKey(AuditViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
