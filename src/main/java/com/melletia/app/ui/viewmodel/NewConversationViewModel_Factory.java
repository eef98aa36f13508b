/*
 * Supplies NewConversationViewModel to Dagger. create() wraps a MelletiaRepository provider, and
 * newInstance() is the single point that calls the view model constructor; get() links the two by
 * resolving the provider and forwarding the result.
 */
package com.melletia.app.ui.viewmodel;

import com.melletia.app.data.repository.MelletiaRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a new NewConversationViewModel on each get() call, fetching MelletiaRepository from its
 * provider every time.
 */
public final class NewConversationViewModel_Factory implements Factory<NewConversationViewModel> {
  private final Provider<MelletiaRepository> repositoryProvider;

  public NewConversationViewModel_Factory(Provider<MelletiaRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public NewConversationViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  /**
   * Wraps the given provider without calling it, so the repository is not resolved until the first
   * get().
   */
  public static NewConversationViewModel_Factory create(
      Provider<MelletiaRepository> repositoryProvider) {
    return new NewConversationViewModel_Factory(repositoryProvider);
  }

  public static NewConversationViewModel newInstance(MelletiaRepository repository) {
    return new NewConversationViewModel(repository);
  }
}
