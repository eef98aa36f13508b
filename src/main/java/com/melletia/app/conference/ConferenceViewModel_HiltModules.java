/*
 * Declares two Dagger modules that put ConferenceViewModel into class-keyed maps: KeyModule adds a
 * boolean marker under the ConferenceViewModel key, and BindsModule maps the same key to the
 * injected ConferenceViewModel exposed as a ViewModel.
 */
package com.melletia.app.conference;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ConferenceViewModel_HiltModules {
  /**
   * Private constructor: the outer class only groups the nested modules and is never instantiated.
   */
  private ConferenceViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ConferenceViewModel.class)
    public static boolean provide() {
      // Every call returns true, so the value carries no information; only the presence of the key
      // in the map counts.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ConferenceViewModel.class)
    public abstract ViewModel binds(ConferenceViewModel vm);
  }
}
