/*
 * Supplies a GroupMuteRepository to the dependency graph through the module object's provider
 * method, passing it a Context taken from the injected provider on each get call.
 */
package com.melletia.app.group;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class GroupMuteRepositoryModule_ProvideGroupMuteRepositoryFactory implements Factory<GroupMuteRepository> {
  private final Provider<Context> contextProvider;

  public GroupMuteRepositoryModule_ProvideGroupMuteRepositoryFactory(
      Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public GroupMuteRepository get() {
    return provideGroupMuteRepository(contextProvider.get());
  }

  public static GroupMuteRepositoryModule_ProvideGroupMuteRepositoryFactory create(
      Provider<Context> contextProvider) {
    return new GroupMuteRepositoryModule_ProvideGroupMuteRepositoryFactory(contextProvider);
  }

  public static GroupMuteRepository provideGroupMuteRepository(Context context) {
    // checkNotNullFromProvides throws if the module method returns null, so a null repository
    // never reaches an injection site.
    return Preconditions.checkNotNullFromProvides(GroupMuteRepositoryModule.INSTANCE.provideGroupMuteRepository(context));
  }
}
