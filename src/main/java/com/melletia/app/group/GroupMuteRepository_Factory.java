/*
 * Builds GroupMuteRepository through its constructor rather than through a module method; get
 * fetches a Context from the provider and passes it to newInstance.
 */
package com.melletia.app.group;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GroupMuteRepository_Factory implements Factory<GroupMuteRepository> {
  private final Provider<Context> contextProvider;

  public GroupMuteRepository_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public GroupMuteRepository get() {
    // No instance is kept here, so each get call constructs a new repository.
    return newInstance(contextProvider.get());
  }

  public static GroupMuteRepository_Factory create(Provider<Context> contextProvider) {
    return new GroupMuteRepository_Factory(contextProvider);
  }

  public static GroupMuteRepository newInstance(Context context) {
    return new GroupMuteRepository(context);
  }
}
