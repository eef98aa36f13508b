/*
 * Registers SuggestionsViewModel in two maps keyed lazily by its class. BindsModule puts the view
 * model itself into a ViewModel map. KeyModule puts a true flag into a Boolean map, marking the
 * class as present.
 */
package com.melletia.app.suggestions;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SuggestionsViewModel_HiltModules {
  private SuggestionsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SuggestionsViewModel.class)
    public abstract ViewModel binds(SuggestionsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SuggestionsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
