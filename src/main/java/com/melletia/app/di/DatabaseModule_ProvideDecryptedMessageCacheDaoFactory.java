/*
 * Supplies a DecryptedMessageCacheDao by taking a MelletiaDatabase from the provider and asking
 * DatabaseModule for the DAO; get defers to the static provideDecryptedMessageCacheDao, so
 * instance and static callers share one path.
 */
package com.melletia.app.di;

import com.melletia.app.db.MelletiaDatabase;
import com.melletia.app.db.dao.DecryptedMessageCacheDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideDecryptedMessageCacheDaoFactory implements Factory<DecryptedMessageCacheDao> {
  private final Provider<MelletiaDatabase> dbProvider;

  public DatabaseModule_ProvideDecryptedMessageCacheDaoFactory(Provider<MelletiaDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public DecryptedMessageCacheDao get() {
    return provideDecryptedMessageCacheDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideDecryptedMessageCacheDaoFactory create(
      Provider<MelletiaDatabase> dbProvider) {
    return new DatabaseModule_ProvideDecryptedMessageCacheDaoFactory(dbProvider);
  }

  public static DecryptedMessageCacheDao provideDecryptedMessageCacheDao(MelletiaDatabase db) {
    // checkNotNullFromProvides throws if the module method returns null, so a null DAO fails here
    // rather than at its first use.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideDecryptedMessageCacheDao(db));
  }
}
