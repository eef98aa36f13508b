/*
 * Adds ConversationsViewModel to two Dagger map multibindings, both keyed lazily by its class. One
 * entry maps the class to true, and the other maps it to the injected view model as a ViewModel.
 */
package com.melletia.app.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ConversationsViewModel_HiltModules {
  private ConversationsViewModel_HiltModules() {
  }

  /**
   * Because provide() is static, Dagger needs no KeyModule instance, and the private constructor
   * prevents anyone from creating one.
   */
  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ConversationsViewModel.class)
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
    @LazyClassKey(ConversationsViewModel.class)
    public abstract ViewModel binds(ConversationsViewModel vm);
  }
}
