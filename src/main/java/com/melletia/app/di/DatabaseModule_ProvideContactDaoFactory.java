/*
 * Dagger factory for the ContactDao binding: get() takes the database from its provider and passes
 * it to DatabaseModule's provideContactDao. The static method throws a NullPointerException if the
 * module returns null, so no injection site receives a null DAO. Each create() call builds a new
 * factory around the given provider.
 */
package com.melletia.app.di;

import com.melletia.app.db.MelletiaDatabase;
import com.melletia.app.db.dao.ContactDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideContactDaoFactory implements Factory<ContactDao> {
  private final Provider<MelletiaDatabase> dbProvider;

  public DatabaseModule_ProvideContactDaoFactory(Provider<MelletiaDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public ContactDao get() {
    return provideContactDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideContactDaoFactory create(Provider<MelletiaDatabase> dbProvider) {
    return new DatabaseModule_ProvideContactDaoFactory(dbProvider);
  }

  public static ContactDao provideContactDao(MelletiaDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideContactDao(db));
  }
}
