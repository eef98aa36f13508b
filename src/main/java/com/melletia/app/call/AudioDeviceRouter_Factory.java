/*
 * Creates AudioDeviceRouter objects from an Android Context provider. get() reads the provider and
 * passes the Context through newInstance to the constructor.
 */
package com.melletia.app.call;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AudioDeviceRouter_Factory implements Factory<AudioDeviceRouter> {
  private final Provider<Context> contextProvider;

  public AudioDeviceRouter_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AudioDeviceRouter get() {
    // The Context is resolved on demand, so no router is built until one is requested.
    return newInstance(contextProvider.get());
  }

  public static AudioDeviceRouter_Factory create(Provider<Context> contextProvider) {
    return new AudioDeviceRouter_Factory(contextProvider);
  }

  public static AudioDeviceRouter newInstance(Context context) {
    return new AudioDeviceRouter(context);
  }
}
