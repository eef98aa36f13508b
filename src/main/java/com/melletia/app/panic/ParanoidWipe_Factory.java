/*
 * Builds ParanoidWipe from six dependencies: an Android Context; the message, conversation and
 * decrypted-message-cache DAOs; SecurePreferences; and AuthRepository. Each is held as a provider
 * and resolved only when get() runs, so creating the factory touches neither the database nor the
 * preferences. Every get() resolves all six and constructs a new ParanoidWipe.
 */
package com.melletia.app.panic;

import android.content.Context;

import com.melletia.app.data.local.SecurePreferences;
import com.melletia.app.data.repository.AuthRepository;
import com.melletia.app.db.dao.ConversationDao;
import com.melletia.app.db.dao.DecryptedMessageCacheDao;
import com.melletia.app.db.dao.MessageDao;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class ParanoidWipe_Factory implements Factory<ParanoidWipe> {
  private final Provider<Context> contextProvider;

  private final Provider<MessageDao> messageDaoProvider;

  private final Provider<ConversationDao> conversationDaoProvider;

  private final Provider<DecryptedMessageCacheDao> decryptedCacheDaoProvider;

  private final Provider<SecurePreferences> securePreferencesProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  // Only stores the providers and calls none of them, so no dependency is created at this point.
  public ParanoidWipe_Factory(Provider<Context> contextProvider,
      Provider<MessageDao> messageDaoProvider,
      Provider<ConversationDao> conversationDaoProvider,
      Provider<DecryptedMessageCacheDao> decryptedCacheDaoProvider,
      Provider<SecurePreferences> securePreferencesProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.messageDaoProvider = messageDaoProvider;
    this.conversationDaoProvider = conversationDaoProvider;
    this.decryptedCacheDaoProvider = decryptedCacheDaoProvider;
    this.securePreferencesProvider = securePreferencesProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public ParanoidWipe get() {
    // Arguments are evaluated left to right, so the providers resolve in this order: Context,
    // MessageDao, ConversationDao, DecryptedMessageCacheDao, SecurePreferences, AuthRepository. If
    // one throws, the later ones are not queried and no ParanoidWipe is built.
    return newInstance(contextProvider.get(), messageDaoProvider.get(), conversationDaoProvider.get(), decryptedCacheDaoProvider.get(), securePreferencesProvider.get(), authRepositoryProvider.get());
  }

  public static ParanoidWipe_Factory create(Provider<Context> contextProvider,
      Provider<MessageDao> messageDaoProvider,
      Provider<ConversationDao> conversationDaoProvider,
      Provider<DecryptedMessageCacheDao> decryptedCacheDaoProvider,
      Provider<SecurePreferences> securePreferencesProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    // Parameter order here matches the constructor and newInstance. Each parameter has a distinct
    // type, so a reordering that breaks this match fails to compile rather than swapping values.
    return new ParanoidWipe_Factory(contextProvider, messageDaoProvider, conversationDaoProvider, decryptedCacheDaoProvider, securePreferencesProvider, authRepositoryProvider);
  }

  // Takes dependencies that are already resolved, for callers that bypass the providers. The order
  // matches the ParanoidWipe constructor.
  public static ParanoidWipe newInstance(Context context, MessageDao messageDao,
      ConversationDao conversationDao, DecryptedMessageCacheDao decryptedCacheDao,
      SecurePreferences securePreferences, AuthRepository authRepository) {
    return new ParanoidWipe(context, messageDao, conversationDao, decryptedCacheDao, securePreferences, authRepository);
  }
}
