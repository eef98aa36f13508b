/*
 * Yields a PendingMessageDao: get resolves the database from dbProvider and passes it to the
 * static provider method, which forwards to DatabaseModule and throws on a null result. The
 * database must be obtainable before the DAO, since the DAO is requested with it.
 */
package com.melletia.app.di;

import com.melletia.app.db.MelletiaDatabase;
import com.melletia.app.db.dao.PendingMessageDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvidePendingMessageDaoFactory implements Factory<PendingMessageDao> {
  private final Provider<MelletiaDatabase> dbProvider;

  public DatabaseModule_ProvidePendingMessageDaoFactory(Provider<MelletiaDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public PendingMessageDao get() {
    return providePendingMessageDao(dbProvider.get());
  }

  public static DatabaseModule_ProvidePendingMessageDaoFactory create(
      Provider<MelletiaDatabase> dbProvider) {
    return new DatabaseModule_ProvidePendingMessageDaoFactory(dbProvider);
  }

  public static PendingMessageDao providePendingMessageDao(MelletiaDatabase db) {
    // A null DAO from the module ends here with an exception.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.providePendingMessageDao(db));
  }
}
