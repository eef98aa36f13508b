/*
 * Builds DeepLinkHandler instances for Dagger. The factory holds one provider per constructor
 * argument. Each get() call pulls a value from both providers and passes them to newInstance,
 * which calls the constructor directly. Whether callers share one handler depends on how the
 * providers behave, not on this class.
 */
package com.melletia.app.auth;

import com.melletia.app.ui.screens.contacts.InviteLinkDispatcher;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DeepLinkHandler_Factory implements Factory<DeepLinkHandler> {
  private final Provider<OAuthCallbackHandler> oauthCallbackHandlerProvider;

  private final Provider<InviteLinkDispatcher> inviteLinkDispatcherProvider;

  public DeepLinkHandler_Factory(Provider<OAuthCallbackHandler> oauthCallbackHandlerProvider,
      Provider<InviteLinkDispatcher> inviteLinkDispatcherProvider) {
    this.oauthCallbackHandlerProvider = oauthCallbackHandlerProvider;
    this.inviteLinkDispatcherProvider = inviteLinkDispatcherProvider;
  }

  @Override
  public DeepLinkHandler get() {
    // Arguments are fetched in constructor order: the OAuth callback handler first, then the
    // invite link dispatcher.
    return newInstance(oauthCallbackHandlerProvider.get(), inviteLinkDispatcherProvider.get());
  }

  public static DeepLinkHandler_Factory create(
      Provider<OAuthCallbackHandler> oauthCallbackHandlerProvider,
      Provider<InviteLinkDispatcher> inviteLinkDispatcherProvider) {
    return new DeepLinkHandler_Factory(oauthCallbackHandlerProvider, inviteLinkDispatcherProvider);
  }

  public static DeepLinkHandler newInstance(OAuthCallbackHandler oauthCallbackHandler,
      InviteLinkDispatcher inviteLinkDispatcher) {
    return new DeepLinkHandler(oauthCallbackHandler, inviteLinkDispatcher);
  }
}
