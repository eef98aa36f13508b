/*
 * Constructs GroupRepository from a GroupApi and a GroupSenderKeyHook, each taken from its own
 * provider when get runs.
 */
package com.melletia.app.group;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GroupRepository_Factory implements Factory<GroupRepository> {
  private final Provider<GroupApi> apiProvider;

  private final Provider<GroupSenderKeyHook> senderKeyHookProvider;

  public GroupRepository_Factory(Provider<GroupApi> apiProvider,
      Provider<GroupSenderKeyHook> senderKeyHookProvider) {
    this.apiProvider = apiProvider;
    this.senderKeyHookProvider = senderKeyHookProvider;
  }

  @Override
  public GroupRepository get() {
    // The providers are read in argument order, api first, and a new repository is built on each
    // call, since this class caches nothing.
    return newInstance(apiProvider.get(), senderKeyHookProvider.get());
  }

  public static GroupRepository_Factory create(Provider<GroupApi> apiProvider,
      Provider<GroupSenderKeyHook> senderKeyHookProvider) {
    return new GroupRepository_Factory(apiProvider, senderKeyHookProvider);
  }

  public static GroupRepository newInstance(GroupApi api, GroupSenderKeyHook senderKeyHook) {
    return new GroupRepository(api, senderKeyHook);
  }
}
