/*
 * Supplies BackupManager objects by resolving five dependencies from providers stored at
 * construction: an Android Context, the conversation, message and contact DAOs, and a
 * SignalKeyBackup. get() resolves all five on every call and hands them to newInstance. A change
 * to BackupManager's constructor must therefore be mirrored in the fields, in both construction
 * paths here and in the argument order of newInstance.
 */
package com.melletia.app.backup;

import android.content.Context;

import com.melletia.app.db.dao.ContactDao;
import com.melletia.app.db.dao.ConversationDao;
import com.melletia.app.db.dao.MessageDao;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class BackupManager_Factory implements Factory<BackupManager> {
  private final Provider<Context> contextProvider;

  private final Provider<ConversationDao> conversationDaoProvider;

  private final Provider<MessageDao> messageDaoProvider;

  private final Provider<ContactDao> contactDaoProvider;

  private final Provider<SignalKeyBackup> signalKeyBackupProvider;

  public BackupManager_Factory(Provider<Context> contextProvider,
      Provider<ConversationDao> conversationDaoProvider, Provider<MessageDao> messageDaoProvider,
      Provider<ContactDao> contactDaoProvider,
      Provider<SignalKeyBackup> signalKeyBackupProvider) {
    this.contextProvider = contextProvider;
    this.conversationDaoProvider = conversationDaoProvider;
    this.messageDaoProvider = messageDaoProvider;
    this.contactDaoProvider = contactDaoProvider;
    this.signalKeyBackupProvider = signalKeyBackupProvider;
  }

  @Override
  public BackupManager get() {
    // Provider order matches newInstance's parameter order. The five types are all distinct, so a
    // swapped argument fails to compile rather than binding the wrong DAO.
    return newInstance(contextProvider.get(), conversationDaoProvider.get(), messageDaoProvider.get(), contactDaoProvider.get(), signalKeyBackupProvider.get());
  }

  public static BackupManager_Factory create(Provider<Context> contextProvider,
      Provider<ConversationDao> conversationDaoProvider, Provider<MessageDao> messageDaoProvider,
      Provider<ContactDao> contactDaoProvider, Provider<SignalKeyBackup> signalKeyBackupProvider) {
    return new BackupManager_Factory(contextProvider, conversationDaoProvider, messageDaoProvider, contactDaoProvider, signalKeyBackupProvider);
  }

  // Static entry point that needs no providers, for callers that already hold the resolved values.
  public static BackupManager newInstance(Context context, ConversationDao conversationDao,
      MessageDao messageDao, ContactDao contactDao, SignalKeyBackup signalKeyBackup) {
    return new BackupManager(context, conversationDao, messageDao, contactDao, signalKeyBackup);
  }
}
