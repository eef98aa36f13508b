/*
 * Produces the MelletiaDatabase from an Android Context: get resolves the context, then
 * provideMelletiaDatabase calls DatabaseModule and rejects a null result. This class keeps no
 * cached database, so each get call invokes the module method again.
 */
package com.melletia.app.di;

import android.content.Context;

import com.melletia.app.db.MelletiaDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideMelletiaDatabaseFactory implements Factory<MelletiaDatabase> {
  private final Provider<Context> contextProvider;

  public DatabaseModule_ProvideMelletiaDatabaseFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public MelletiaDatabase get() {
    // The Context is resolved only when get runs, not at construction.
    return provideMelletiaDatabase(contextProvider.get());
  }

  public static DatabaseModule_ProvideMelletiaDatabaseFactory create(
      Provider<Context> contextProvider) {
    return new DatabaseModule_ProvideMelletiaDatabaseFactory(contextProvider);
  }

  public static MelletiaDatabase provideMelletiaDatabase(Context context) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideMelletiaDatabase(context));
  }
}
