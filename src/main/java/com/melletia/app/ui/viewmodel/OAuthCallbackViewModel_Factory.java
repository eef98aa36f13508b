/*
 * Builds OAuthCallbackViewModel instances for Dagger: get asks the stored provider for an
 * OAuthCallbackHandler and hands it to newInstance, which calls the constructor directly.
 */
package com.melletia.app.ui.viewmodel;

import com.melletia.app.auth.OAuthCallbackHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OAuthCallbackViewModel_Factory implements Factory<OAuthCallbackViewModel> {
  private final Provider<OAuthCallbackHandler> handlerProvider;

  public OAuthCallbackViewModel_Factory(Provider<OAuthCallbackHandler> handlerProvider) {
    this.handlerProvider = handlerProvider;
  }

  @Override
  public OAuthCallbackViewModel get() {
    // The provider is queried on every call, so whether the handler is shared is decided by that
    // provider.
    return newInstance(handlerProvider.get());
  }

  public static OAuthCallbackViewModel_Factory create(
      Provider<OAuthCallbackHandler> handlerProvider) {
    return new OAuthCallbackViewModel_Factory(handlerProvider);
  }

  public static OAuthCallbackViewModel newInstance(OAuthCallbackHandler handler) {
    return new OAuthCallbackViewModel(handler);
  }
}
