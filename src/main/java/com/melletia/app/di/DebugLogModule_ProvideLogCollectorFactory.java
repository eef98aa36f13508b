/*
 * Supplies the LogCollector with no dependencies: get routes through provideLogCollector, which
 * asks DebugLogModule for the collector and throws if it returns null.
 */
package com.melletia.app.di;

import com.melletia.app.debug.LogCollector;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DebugLogModule_ProvideLogCollectorFactory implements Factory<LogCollector> {
  @Override
  public LogCollector get() {
    return provideLogCollector();
  }

  public static DebugLogModule_ProvideLogCollectorFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static LogCollector provideLogCollector() {
    return Preconditions.checkNotNullFromProvides(DebugLogModule.INSTANCE.provideLogCollector());
  }

  /**
   * Holds the one factory instance that create returns, built on first use of this holder class.
   */
  private static final class InstanceHolder {
    private static final DebugLogModule_ProvideLogCollectorFactory INSTANCE = new DebugLogModule_ProvideLogCollectorFactory();
  }
}
