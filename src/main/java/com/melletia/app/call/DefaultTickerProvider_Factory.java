/*
 * Supplies DefaultTickerProvider, which takes no dependencies. One stateless factory instance is
 * shared through a holder, while get() still constructs a new ticker provider on each call.
 */
package com.melletia.app.call;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DefaultTickerProvider_Factory implements Factory<DefaultTickerProvider> {
  @Override
  public DefaultTickerProvider get() {
    return newInstance();
  }

  public static DefaultTickerProvider_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DefaultTickerProvider newInstance() {
    return new DefaultTickerProvider();
  }

  private static final class InstanceHolder {
    private static final DefaultTickerProvider_Factory INSTANCE = new DefaultTickerProvider_Factory();
  }
}
