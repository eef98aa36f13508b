/*
 * Dagger factory for the cookie jar, which has no inputs. create() returns one shared factory held
 * in a lazily loaded holder class. Each get() calls NetworkModule's provideCookieJar and fails
 * with a NullPointerException if that returns null.
 */
package com.melletia.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.CookieJar;

public final class NetworkModule_ProvideCookieJarFactory implements Factory<CookieJar> {
  @Override
  public CookieJar get() {
    return provideCookieJar();
  }

  public static NetworkModule_ProvideCookieJarFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CookieJar provideCookieJar() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideCookieJar());
  }

  private static final class InstanceHolder {
    private static final NetworkModule_ProvideCookieJarFactory INSTANCE = new NetworkModule_ProvideCookieJarFactory();
  }
}
