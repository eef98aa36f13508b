/*
 * Dagger factory for ConversationDao. get() resolves the database through the provider on each
 * call and hands it to the static provideConversationDao. That method calls the Kotlin object's
 * single INSTANCE and rejects a null return with a NullPointerException. create() wraps a provider
 * in a new factory, and the injection graph uses that factory wherever the DAO is needed.
 */
package com.melletia.app.di;

import com.melletia.app.db.MelletiaDatabase;
import com.melletia.app.db.dao.ConversationDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideConversationDaoFactory implements Factory<ConversationDao> {
  private final Provider<MelletiaDatabase> dbProvider;

  public DatabaseModule_ProvideConversationDaoFactory(Provider<MelletiaDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public ConversationDao get() {
    return provideConversationDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideConversationDaoFactory create(Provider<MelletiaDatabase> dbProvider) {
    return new DatabaseModule_ProvideConversationDaoFactory(dbProvider);
  }

  public static ConversationDao provideConversationDao(MelletiaDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideConversationDao(db));
  }
}
