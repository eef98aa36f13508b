/*
 * Creates a new ConversationsViewModel on each get() call. It reads the repository and draft DAO
 * providers and passes both values to newInstance(), which invokes the constructor. create() wraps
 * the two providers.
 */
package com.melletia.app.ui.viewmodel;

import com.melletia.app.data.repository.MelletiaRepository;
import com.melletia.app.db.dao.DraftDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConversationsViewModel_Factory implements Factory<ConversationsViewModel> {
  private final Provider<MelletiaRepository> repositoryProvider;

  private final Provider<DraftDao> draftDaoProvider;

  public ConversationsViewModel_Factory(Provider<MelletiaRepository> repositoryProvider,
      Provider<DraftDao> draftDaoProvider) {
    this.repositoryProvider = repositoryProvider;
    this.draftDaoProvider = draftDaoProvider;
  }

  /**
   * Queries both providers on every call, repository first and then draft DAO. This factory caches
   * nothing.
   */
  @Override
  public ConversationsViewModel get() {
    return newInstance(repositoryProvider.get(), draftDaoProvider.get());
  }

  public static ConversationsViewModel_Factory create(Provider<MelletiaRepository> repositoryProvider,
      Provider<DraftDao> draftDaoProvider) {
    return new ConversationsViewModel_Factory(repositoryProvider, draftDaoProvider);
  }

  public static ConversationsViewModel newInstance(MelletiaRepository repository, DraftDao draftDao) {
    return new ConversationsViewModel(repository, draftDao);
  }
}
