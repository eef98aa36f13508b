/*
 * Builds QualityMonitor from a WebRTCManager and a SignalingClient, the same two types that
 * CallViewModel_Factory resolves. get() fetches both and passes them to newInstance.
 */
package com.melletia.app.call;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class QualityMonitor_Factory implements Factory<QualityMonitor> {
  private final Provider<WebRTCManager> webRTCManagerProvider;

  private final Provider<SignalingClient> signalingClientProvider;

  public QualityMonitor_Factory(Provider<WebRTCManager> webRTCManagerProvider,
      Provider<SignalingClient> signalingClientProvider) {
    this.webRTCManagerProvider = webRTCManagerProvider;
    this.signalingClientProvider = signalingClientProvider;
  }

  @Override
  public QualityMonitor get() {
    // Whether the monitor observes the same manager and client as a given CallViewModel depends on
    // the scope of those bindings; this factory only asks the providers.
    return newInstance(webRTCManagerProvider.get(), signalingClientProvider.get());
  }

  public static QualityMonitor_Factory create(Provider<WebRTCManager> webRTCManagerProvider,
      Provider<SignalingClient> signalingClientProvider) {
    return new QualityMonitor_Factory(webRTCManagerProvider, signalingClientProvider);
  }

  public static QualityMonitor newInstance(WebRTCManager webRTCManager,
      SignalingClient signalingClient) {
    return new QualityMonitor(webRTCManager, signalingClient);
  }
}
