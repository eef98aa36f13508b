/*
 * Constructs LocationSource from a Context: get takes the Context from the stored provider, and
 * newInstance calls the constructor with no caching, so each call yields a new source.
 */
package com.melletia.app.location;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocationSource_Factory implements Factory<LocationSource> {
  private final Provider<Context> contextProvider;

  public LocationSource_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LocationSource get() {
    return newInstance(contextProvider.get());
  }

  public static LocationSource_Factory create(Provider<Context> contextProvider) {
    return new LocationSource_Factory(contextProvider);
  }

  public static LocationSource newInstance(Context context) {
    return new LocationSource(context);
  }
}
