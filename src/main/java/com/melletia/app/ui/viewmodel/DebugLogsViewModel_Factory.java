/*
 * Builds a DebugLogsViewModel from a LogCollector. get() asks the stored provider for a collector
 * each time and passes it to newInstance(), so every call yields a new view model.
 */
package com.melletia.app.ui.viewmodel;

import com.melletia.app.debug.LogCollector;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DebugLogsViewModel_Factory implements Factory<DebugLogsViewModel> {
  private final Provider<LogCollector> collectorProvider;

  public DebugLogsViewModel_Factory(Provider<LogCollector> collectorProvider) {
    this.collectorProvider = collectorProvider;
  }

  /**
   * Nothing is cached here, so whether the LogCollector is shared depends on the provider's own
   * scope.
   */
  @Override
  public DebugLogsViewModel get() {
    return newInstance(collectorProvider.get());
  }

  public static DebugLogsViewModel_Factory create(Provider<LogCollector> collectorProvider) {
    return new DebugLogsViewModel_Factory(collectorProvider);
  }

  public static DebugLogsViewModel newInstance(LogCollector collector) {
    return new DebugLogsViewModel(collector);
  }
}
