/*
 * Builds PostAuthLauncher objects for Dagger from five providers. The constructor stores the
 * providers, get() resolves each of them on every call and passes the results to newInstance, and
 * newInstance calls PostAuthLauncher's constructor in a fixed argument order. create is the static
 * way to wrap providers, and newInstance can also be called directly with ready objects.
 */
package com.melletia.app;

import android.content.Context;

import com.melletia.app.call.SignalingClient;
import com.melletia.app.crypto.signal.SignalInitializer;
import com.melletia.app.data.repository.AuthRepository;
import com.melletia.app.socket.MelletiaSocket;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PostAuthLauncher_Factory implements Factory<PostAuthLauncher> {
  private final Provider<Context> appContextProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<SignalInitializer> signalInitializerProvider;

  private final Provider<MelletiaSocket> melletiaSocketProvider;

  private final Provider<SignalingClient> signalingClientProvider;

  public PostAuthLauncher_Factory(Provider<Context> appContextProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<SignalInitializer> signalInitializerProvider,
      Provider<MelletiaSocket> melletiaSocketProvider,
      Provider<SignalingClient> signalingClientProvider) {
    this.appContextProvider = appContextProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.signalInitializerProvider = signalInitializerProvider;
    this.melletiaSocketProvider = melletiaSocketProvider;
    this.signalingClientProvider = signalingClientProvider;
  }

  @Override
  public PostAuthLauncher get() {
    // No instance is kept here, so each call returns a new PostAuthLauncher. The five provider
    // calls run left to right, in constructor argument order.
    return newInstance(appContextProvider.get(), authRepositoryProvider.get(), signalInitializerProvider.get(), melletiaSocketProvider.get(), signalingClientProvider.get());
  }

  public static PostAuthLauncher_Factory create(Provider<Context> appContextProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<SignalInitializer> signalInitializerProvider,
      Provider<MelletiaSocket> melletiaSocketProvider,
      Provider<SignalingClient> signalingClientProvider) {
    return new PostAuthLauncher_Factory(appContextProvider, authRepositoryProvider, signalInitializerProvider, melletiaSocketProvider, signalingClientProvider);
  }

  public static PostAuthLauncher newInstance(Context appContext, AuthRepository authRepository,
      SignalInitializer signalInitializer, MelletiaSocket melletiaSocket,
      SignalingClient signalingClient) {
    // The argument order must match PostAuthLauncher's constructor: context, auth repository,
    // Signal initializer, socket, then signaling client.
    return new PostAuthLauncher(appContext, authRepository, signalInitializer, melletiaSocket, signalingClient);
  }
}
