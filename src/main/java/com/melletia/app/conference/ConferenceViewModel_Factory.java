/*
 * Builds ConferenceViewModel objects from seven dependencies: the conference repository, the
 * socket event bus stub, a LiveKitManager, a MelletiaSocket, a MelletiaRepository, an
 * AudioDeviceRouter and a Context. Its get method resolves every provider afresh and passes the
 * results to newInstance, which calls the constructor. Because create and newInstance are static,
 * the graph can use the provider-based path, and other code can build the view model from ready
 * objects.
 */
package com.melletia.app.conference;

import android.content.Context;

import com.melletia.app.call.AudioDeviceRouter;
import com.melletia.app.data.repository.MelletiaRepository;
import com.melletia.app.socket.MelletiaSocket;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConferenceViewModel_Factory implements Factory<ConferenceViewModel> {
  private final Provider<ConferenceRepository> repositoryProvider;

  /**
   * Typed as the stub, which is the binding that ConferenceApiModule's
   * provideConferenceSocketEventBus supplies, rather than ConferenceSocketEventBusImpl.
   */
  private final Provider<ConferenceSocketEventBusStub> eventBusProvider;

  private final Provider<LiveKitManager> liveKitManagerProvider;

  private final Provider<MelletiaSocket> melletiaSocketProvider;

  private final Provider<MelletiaRepository> melletiaRepositoryProvider;

  private final Provider<AudioDeviceRouter> audioDeviceRouterProvider;

  private final Provider<Context> appContextProvider;

  /**
   * Stores the seven providers without calling any of them, so creating the factory builds none of
   * the dependencies.
   */
  public ConferenceViewModel_Factory(Provider<ConferenceRepository> repositoryProvider,
      Provider<ConferenceSocketEventBusStub> eventBusProvider,
      Provider<LiveKitManager> liveKitManagerProvider,
      Provider<MelletiaSocket> melletiaSocketProvider,
      Provider<MelletiaRepository> melletiaRepositoryProvider,
      Provider<AudioDeviceRouter> audioDeviceRouterProvider,
      Provider<Context> appContextProvider) {
    this.repositoryProvider = repositoryProvider;
    this.eventBusProvider = eventBusProvider;
    this.liveKitManagerProvider = liveKitManagerProvider;
    this.melletiaSocketProvider = melletiaSocketProvider;
    this.melletiaRepositoryProvider = melletiaRepositoryProvider;
    this.audioDeviceRouterProvider = audioDeviceRouterProvider;
    this.appContextProvider = appContextProvider;
  }

  @Override
  public ConferenceViewModel get() {
    // Calls all seven providers on each invocation, in constructor order, and returns a fresh view
    // model; a provider that throws stops creation before the constructor runs.
    return newInstance(repositoryProvider.get(), eventBusProvider.get(), liveKitManagerProvider.get(), melletiaSocketProvider.get(), melletiaRepositoryProvider.get(), audioDeviceRouterProvider.get(), appContextProvider.get());
  }

  /**
   * Static counterpart of the constructor, taking the providers in the same order.
   */
  public static ConferenceViewModel_Factory create(
      Provider<ConferenceRepository> repositoryProvider,
      Provider<ConferenceSocketEventBusStub> eventBusProvider,
      Provider<LiveKitManager> liveKitManagerProvider,
      Provider<MelletiaSocket> melletiaSocketProvider,
      Provider<MelletiaRepository> melletiaRepositoryProvider,
      Provider<AudioDeviceRouter> audioDeviceRouterProvider, Provider<Context> appContextProvider) {
    return new ConferenceViewModel_Factory(repositoryProvider, eventBusProvider, liveKitManagerProvider, melletiaSocketProvider, melletiaRepositoryProvider, audioDeviceRouterProvider, appContextProvider);
  }

  /**
   * Parameter order mirrors the ConferenceViewModel constructor; MelletiaSocket and the two
   * repositories have distinct types, so a swap fails to compile.
   */
  public static ConferenceViewModel newInstance(ConferenceRepository repository,
      ConferenceSocketEventBusStub eventBus, LiveKitManager liveKitManager, MelletiaSocket melletiaSocket,
      MelletiaRepository melletiaRepository, AudioDeviceRouter audioDeviceRouter, Context appContext) {
    return new ConferenceViewModel(repository, eventBus, liveKitManager, melletiaSocket, melletiaRepository, audioDeviceRouter, appContext);
  }
}
