/*
 * Fills CallService's injectable field after the service object already exists, because the field
 * is assigned directly rather than passed to a constructor. injectMembers resolves WebRTCManager
 * from its provider and hands it to injectWebRTCManager, which writes the field.
 */
package com.melletia.app.call;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class CallService_MembersInjector implements MembersInjector<CallService> {
  private final Provider<WebRTCManager> webRTCManagerProvider;

  public CallService_MembersInjector(Provider<WebRTCManager> webRTCManagerProvider) {
    this.webRTCManagerProvider = webRTCManagerProvider;
  }

  public static MembersInjector<CallService> create(
      Provider<WebRTCManager> webRTCManagerProvider) {
    return new CallService_MembersInjector(webRTCManagerProvider);
  }

  @Override
  public void injectMembers(CallService instance) {
    injectWebRTCManager(instance, webRTCManagerProvider.get());
  }

  public static void injectWebRTCManager(CallService instance, WebRTCManager webRTCManager) {
    // The field must stay non-private and visible from this package for this assignment to
    // compile.
    instance.webRTCManager = webRTCManager;
  }
}
