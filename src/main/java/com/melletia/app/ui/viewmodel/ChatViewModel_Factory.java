/*
 * Creates ChatViewModel objects for Dagger from eleven providers: saved screen state, the main
 * repository, socket events, media, four DAOs, secure preferences, Gson and an application
 * Context. create stores the providers in a new factory. Each get call pulls one value from every
 * provider, in constructor parameter order, and hands them to newInstance, which calls the
 * ChatViewModel constructor directly. Beyond these final provider references the factory keeps no
 * state, so one factory can serve any number of get calls.
 */
package com.melletia.app.ui.viewmodel;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import com.melletia.app.data.local.SecurePreferences;
import com.melletia.app.data.repository.MelletiaRepository;
import com.melletia.app.db.dao.ConversationDao;
import com.melletia.app.db.dao.DraftDao;
import com.melletia.app.db.dao.MessageDao;
import com.melletia.app.db.dao.PendingMessageDao;
import com.melletia.app.media.MediaRepository;
import com.melletia.app.socket.SocketEventBus;
import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChatViewModel_Factory implements Factory<ChatViewModel> {
  /**
   * Queried on every get, so each view model receives whatever handle this provider returns at
   * that moment.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<MelletiaRepository> repositoryProvider;

  private final Provider<SocketEventBus> socketEventBusProvider;

  private final Provider<MediaRepository> mediaRepositoryProvider;

  /**
   * The four DAO providers sit next to each other; keep this order when adding one, because the
   * constructor, create, get and newInstance all list dependencies in the same sequence.
   */
  private final Provider<MessageDao> messageDaoProvider;

  private final Provider<ConversationDao> conversationDaoProvider;

  private final Provider<DraftDao> draftDaoProvider;

  private final Provider<PendingMessageDao> pendingMessageDaoProvider;

  private final Provider<SecurePreferences> securePreferencesProvider;

  private final Provider<Gson> gsonProvider;

  /**
   * Last in every argument list, in this factory and in the ChatViewModel constructor.
   */
  private final Provider<Context> appContextProvider;

  /**
   * Only stores the providers; no dependency is built until get runs.
   */
  public ChatViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<MelletiaRepository> repositoryProvider,
      Provider<SocketEventBus> socketEventBusProvider,
      Provider<MediaRepository> mediaRepositoryProvider,
      Provider<MessageDao> messageDaoProvider,
      Provider<ConversationDao> conversationDaoProvider, Provider<DraftDao> draftDaoProvider,
      Provider<PendingMessageDao> pendingMessageDaoProvider,
      Provider<SecurePreferences> securePreferencesProvider, Provider<Gson> gsonProvider,
      Provider<Context> appContextProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
    this.socketEventBusProvider = socketEventBusProvider;
    this.mediaRepositoryProvider = mediaRepositoryProvider;
    this.messageDaoProvider = messageDaoProvider;
    this.conversationDaoProvider = conversationDaoProvider;
    this.draftDaoProvider = draftDaoProvider;
    this.pendingMessageDaoProvider = pendingMessageDaoProvider;
    this.securePreferencesProvider = securePreferencesProvider;
    this.gsonProvider = gsonProvider;
    this.appContextProvider = appContextProvider;
  }

  @Override
  public ChatViewModel get() {
    // All eleven parameter types differ, so an argument moved to the wrong slot fails to compile
    // instead of passing the wrong object. If any provider throws, the exception leaves get and no
    // view model is built.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get(), socketEventBusProvider.get(), mediaRepositoryProvider.get(), messageDaoProvider.get(), conversationDaoProvider.get(), draftDaoProvider.get(), pendingMessageDaoProvider.get(), securePreferencesProvider.get(), gsonProvider.get(), appContextProvider.get());
  }

  /**
   * Returns a new factory on each call, unlike the shared-instance factories used for types with
   * no dependencies.
   */
  public static ChatViewModel_Factory create(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<MelletiaRepository> repositoryProvider,
      Provider<SocketEventBus> socketEventBusProvider,
      Provider<MediaRepository> mediaRepositoryProvider,
      Provider<MessageDao> messageDaoProvider,
      Provider<ConversationDao> conversationDaoProvider, Provider<DraftDao> draftDaoProvider,
      Provider<PendingMessageDao> pendingMessageDaoProvider,
      Provider<SecurePreferences> securePreferencesProvider, Provider<Gson> gsonProvider,
      Provider<Context> appContextProvider) {
    return new ChatViewModel_Factory(savedStateHandleProvider, repositoryProvider, socketEventBusProvider, mediaRepositoryProvider, messageDaoProvider, conversationDaoProvider, draftDaoProvider, pendingMessageDaoProvider, securePreferencesProvider, gsonProvider, appContextProvider);
  }

  /**
   * Builds the view model without providers, for callers that already hold all eleven
   * dependencies.
   */
  public static ChatViewModel newInstance(SavedStateHandle savedStateHandle,
      MelletiaRepository repository, SocketEventBus socketEventBus, MediaRepository mediaRepository,
      MessageDao messageDao, ConversationDao conversationDao, DraftDao draftDao,
      PendingMessageDao pendingMessageDao, SecurePreferences securePreferences, Gson gson,
      Context appContext) {
    return new ChatViewModel(savedStateHandle, repository, socketEventBus, mediaRepository, messageDao, conversationDao, draftDao, pendingMessageDao, securePreferences, gson, appContext);
  }
}
