/*
 * Supplies SocketDbBridge instances built from the socket event bus, the message, conversation and
 * decrypted-cache DAOs, the Signal session manager, a Gson instance and the repository. The
 * constructor and create() only store the seven providers. get() resolves them and delegates to
 * newInstance, which calls the bridge constructor directly. Because every get() builds a fresh
 * bridge, one shared bridge exists only if whoever holds this factory caches its result.
 */
package com.melletia.app.socket;

import com.melletia.app.crypto.signal.SignalSessionManager;
import com.melletia.app.data.repository.MelletiaRepository;
import com.melletia.app.db.dao.ConversationDao;
import com.melletia.app.db.dao.DecryptedMessageCacheDao;
import com.melletia.app.db.dao.MessageDao;
import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Nothing is resolved at construction; the seven providers are only asked when get() runs, once per
 * call.
 */
public final class SocketDbBridge_Factory implements Factory<SocketDbBridge> {
  /**
   * The seven providers map one-to-one onto the bridge constructor's parameters. They are kept as
   * providers rather than values, so each get() receives whatever instance its binding yields at
   * that moment.
   */
  private final Provider<SocketEventBus> busProvider;

  private final Provider<MessageDao> messageDaoProvider;

  private final Provider<ConversationDao> conversationDaoProvider;

  private final Provider<DecryptedMessageCacheDao> decryptedCacheDaoProvider;

  private final Provider<SignalSessionManager> signalSessionManagerProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<MelletiaRepository> repositoryProvider;

  public SocketDbBridge_Factory(Provider<SocketEventBus> busProvider,
      Provider<MessageDao> messageDaoProvider, Provider<ConversationDao> conversationDaoProvider,
      Provider<DecryptedMessageCacheDao> decryptedCacheDaoProvider,
      Provider<SignalSessionManager> signalSessionManagerProvider, Provider<Gson> gsonProvider,
      Provider<MelletiaRepository> repositoryProvider) {
    this.busProvider = busProvider;
    this.messageDaoProvider = messageDaoProvider;
    this.conversationDaoProvider = conversationDaoProvider;
    this.decryptedCacheDaoProvider = decryptedCacheDaoProvider;
    this.signalSessionManagerProvider = signalSessionManagerProvider;
    this.gsonProvider = gsonProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SocketDbBridge get() {
    // Argument order must match the SocketDbBridge constructor: bus, message DAO, conversation
    // DAO, decrypted cache DAO, session manager, Gson, repository.
    return newInstance(busProvider.get(), messageDaoProvider.get(), conversationDaoProvider.get(), decryptedCacheDaoProvider.get(), signalSessionManagerProvider.get(), gsonProvider.get(), repositoryProvider.get());
  }

  /**
   * Allocates a new factory on each call. This differs from the dependency-free socket factories,
   * which hand back one shared holder instance.
   */
  public static SocketDbBridge_Factory create(Provider<SocketEventBus> busProvider,
      Provider<MessageDao> messageDaoProvider, Provider<ConversationDao> conversationDaoProvider,
      Provider<DecryptedMessageCacheDao> decryptedCacheDaoProvider,
      Provider<SignalSessionManager> signalSessionManagerProvider, Provider<Gson> gsonProvider,
      Provider<MelletiaRepository> repositoryProvider) {
    return new SocketDbBridge_Factory(busProvider, messageDaoProvider, conversationDaoProvider, decryptedCacheDaoProvider, signalSessionManagerProvider, gsonProvider, repositoryProvider);
  }

  /**
   * Builds a bridge from already-resolved dependencies, so code that holds them can skip the
   * providers. This method makes no null checks of its own.
   */
  public static SocketDbBridge newInstance(SocketEventBus bus, MessageDao messageDao,
      ConversationDao conversationDao, DecryptedMessageCacheDao decryptedCacheDao,
      SignalSessionManager signalSessionManager, Gson gson, MelletiaRepository repository) {
    return new SocketDbBridge(bus, messageDao, conversationDao, decryptedCacheDao, signalSessionManager, gson, repository);
  }
}
