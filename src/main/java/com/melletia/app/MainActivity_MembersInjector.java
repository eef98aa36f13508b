/*
 * Fills MainActivity's deepLinkHandler field: injectMembers pulls one DeepLinkHandler from the
 * stored provider and passes it to the static setter, which assigns the field directly.
 */
package com.melletia.app;

import com.melletia.app.auth.DeepLinkHandler;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<DeepLinkHandler> deepLinkHandlerProvider;

  public MainActivity_MembersInjector(Provider<DeepLinkHandler> deepLinkHandlerProvider) {
    this.deepLinkHandlerProvider = deepLinkHandlerProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<DeepLinkHandler> deepLinkHandlerProvider) {
    return new MainActivity_MembersInjector(deepLinkHandlerProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // The provider is asked again on every injectMembers call, so each injection gets whatever
    // that provider returns at that moment.
    injectDeepLinkHandler(instance, deepLinkHandlerProvider.get());
  }

  /**
   * Writes the field directly, so the field cannot be private; being static, it also serves
   * callers that already hold a DeepLinkHandler.
   */
  public static void injectDeepLinkHandler(MainActivity instance, DeepLinkHandler deepLinkHandler) {
    instance.deepLinkHandler = deepLinkHandler;
  }
}
