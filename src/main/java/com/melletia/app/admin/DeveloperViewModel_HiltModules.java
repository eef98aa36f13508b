package com.melletia.app.admin;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DeveloperViewModel_HiltModules {
  private DeveloperViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Puts DeveloperViewModel into the ViewModel map under a lazy class key, so the map holds the
     * class name instead of the loaded class.
     */
    @Binds
    @IntoMap
    @LazyClassKey(DeveloperViewModel.class)
    public abstract ViewModel binds(DeveloperViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DeveloperViewModel.class)
    public static boolean provide() {

      // Return value is a dummy as we only care for the key type that is contributed to the map
      return true;
    }
  }
}
