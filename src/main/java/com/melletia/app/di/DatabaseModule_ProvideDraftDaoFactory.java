/*
 * Dagger factory for DraftDao. Each get() resolves the database through its provider and passes it
 * to DatabaseModule's provideDraftDao. A null return is turned into a NullPointerException at
 * once, so it never reaches the caller. create() returns a fresh factory around the given
 * provider.
 */
package com.melletia.app.di;

import com.melletia.app.db.MelletiaDatabase;
import com.melletia.app.db.dao.DraftDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideDraftDaoFactory implements Factory<DraftDao> {
  private final Provider<MelletiaDatabase> dbProvider;

  public DatabaseModule_ProvideDraftDaoFactory(Provider<MelletiaDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public DraftDao get() {
    return provideDraftDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideDraftDaoFactory create(Provider<MelletiaDatabase> dbProvider) {
    return new DatabaseModule_ProvideDraftDaoFactory(dbProvider);
  }

  public static DraftDao provideDraftDao(MelletiaDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideDraftDao(db));
  }
}
