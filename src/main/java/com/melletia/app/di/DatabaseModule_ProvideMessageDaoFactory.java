/*
 * Dagger factory for MessageDao. get() resolves the database through the stored provider, then
 * delegates to the static provideMessageDao. That method calls the module object's INSTANCE and
 * throws a NullPointerException if it yields null. create() makes a new factory for each provider
 * passed in.
 */
package com.melletia.app.di;

import com.melletia.app.db.MelletiaDatabase;
import com.melletia.app.db.dao.MessageDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideMessageDaoFactory implements Factory<MessageDao> {
  private final Provider<MelletiaDatabase> dbProvider;

  public DatabaseModule_ProvideMessageDaoFactory(Provider<MelletiaDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public MessageDao get() {
    return provideMessageDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideMessageDaoFactory create(Provider<MelletiaDatabase> dbProvider) {
    return new DatabaseModule_ProvideMessageDaoFactory(dbProvider);
  }

  public static MessageDao provideMessageDao(MelletiaDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideMessageDao(db));
  }
}
