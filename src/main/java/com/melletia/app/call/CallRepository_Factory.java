/*
 * Builds CallRepository around a CallApi provider. get() resolves the API and passes it to the
 * constructor through newInstance.
 */
package com.melletia.app.call;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CallRepository_Factory implements Factory<CallRepository> {
  private final Provider<CallApi> apiProvider;

  public CallRepository_Factory(Provider<CallApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public CallRepository get() {
    // A new repository is constructed on every call to this method.
    return newInstance(apiProvider.get());
  }

  public static CallRepository_Factory create(Provider<CallApi> apiProvider) {
    return new CallRepository_Factory(apiProvider);
  }

  public static CallRepository newInstance(CallApi api) {
    return new CallRepository(api);
  }
}
