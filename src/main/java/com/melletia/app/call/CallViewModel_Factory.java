/*
 * Builds CallViewModel from eight providers: the call repository, WebRTC manager, signaling
 * client, quality monitor, audio router, ticker, deep link handler and MelletiaRepository. Each
 * get() resolves all eight in the constructor's order and passes them to newInstance.
 * WebRTCManager and SignalingClient also feed QualityMonitor_Factory. Whether the view model and
 * its monitor share one WebRTCManager therefore depends on how that binding is scoped, not on this
 * class.
 */
package com.melletia.app.call;

import com.melletia.app.auth.DeepLinkHandler;
import com.melletia.app.data.repository.MelletiaRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CallViewModel_Factory implements Factory<CallViewModel> {
  private final Provider<CallRepository> repositoryProvider;

  private final Provider<WebRTCManager> webRTCManagerProvider;

  private final Provider<SignalingClient> signalingClientProvider;

  private final Provider<QualityMonitor> qualityMonitorProvider;

  private final Provider<AudioDeviceRouter> audioRouterProvider;

  // The field is a Provider of TickerProvider, not the ticker itself. get() calls it once to
  // obtain the TickerProvider instance that the view model receives.
  private final Provider<TickerProvider> tickerProvider;

  private final Provider<DeepLinkHandler> deepLinkHandlerProvider;

  private final Provider<MelletiaRepository> melletiaRepositoryProvider;

  public CallViewModel_Factory(Provider<CallRepository> repositoryProvider,
      Provider<WebRTCManager> webRTCManagerProvider,
      Provider<SignalingClient> signalingClientProvider,
      Provider<QualityMonitor> qualityMonitorProvider,
      Provider<AudioDeviceRouter> audioRouterProvider, Provider<TickerProvider> tickerProvider,
      Provider<DeepLinkHandler> deepLinkHandlerProvider,
      Provider<MelletiaRepository> melletiaRepositoryProvider) {
    this.repositoryProvider = repositoryProvider;
    this.webRTCManagerProvider = webRTCManagerProvider;
    this.signalingClientProvider = signalingClientProvider;
    this.qualityMonitorProvider = qualityMonitorProvider;
    this.audioRouterProvider = audioRouterProvider;
    this.tickerProvider = tickerProvider;
    this.deepLinkHandlerProvider = deepLinkHandlerProvider;
    this.melletiaRepositoryProvider = melletiaRepositoryProvider;
  }

  @Override
  public CallViewModel get() {
    // The arguments must line up with the constructor's eight parameters. These are all distinct
    // types, so a swapped argument fails to compile; resolution order matters only if a provider
    // has side effects.
    return newInstance(repositoryProvider.get(), webRTCManagerProvider.get(), signalingClientProvider.get(), qualityMonitorProvider.get(), audioRouterProvider.get(), tickerProvider.get(), deepLinkHandlerProvider.get(), melletiaRepositoryProvider.get());
  }

  public static CallViewModel_Factory create(Provider<CallRepository> repositoryProvider,
      Provider<WebRTCManager> webRTCManagerProvider,
      Provider<SignalingClient> signalingClientProvider,
      Provider<QualityMonitor> qualityMonitorProvider,
      Provider<AudioDeviceRouter> audioRouterProvider, Provider<TickerProvider> tickerProvider,
      Provider<DeepLinkHandler> deepLinkHandlerProvider,
      Provider<MelletiaRepository> melletiaRepositoryProvider) {
    return new CallViewModel_Factory(repositoryProvider, webRTCManagerProvider, signalingClientProvider, qualityMonitorProvider, audioRouterProvider, tickerProvider, deepLinkHandlerProvider, melletiaRepositoryProvider);
  }

  public static CallViewModel newInstance(CallRepository repository, WebRTCManager webRTCManager,
      SignalingClient signalingClient, QualityMonitor qualityMonitor,
      AudioDeviceRouter audioRouter, TickerProvider tickerProvider,
      DeepLinkHandler deepLinkHandler, MelletiaRepository melletiaRepository) {
    return new CallViewModel(repository, webRTCManager, signalingClient, qualityMonitor, audioRouter, tickerProvider, deepLinkHandler, melletiaRepository);
  }
}
