package com.melletia.app.admin;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AdminViewModel_HiltModules {
  private AdminViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Puts AdminViewModel into the ViewModel map under a lazy class key, so the map holds the
     * class name instead of the loaded class.
     */
    @Binds
    @IntoMap
    @LazyClassKey(AdminViewModel.class)
    public abstract ViewModel binds(AdminViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AdminViewModel.class)
    public static boolean provide() {

      // Return value is a dummy as we only care for the key type that is contributed to the map
      return true;
    }
  }
}
