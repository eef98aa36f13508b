/*
 * Fills the injected fields of an already constructed MelletiaNtfyService: injectMembers resolves
 * the NtfyRepository and GroupMuteRepository providers and writes each into the service through
 * the static setters. The service is not built here, so its fields stay unset until injectMembers
 * runs on it.
 */
package com.melletia.app.push;

import com.melletia.app.group.GroupMuteRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MelletiaNtfyService_MembersInjector implements MembersInjector<MelletiaNtfyService> {
  private final Provider<NtfyRepository> ntfyRepositoryProvider;

  private final Provider<GroupMuteRepository> groupMuteRepositoryProvider;

  public MelletiaNtfyService_MembersInjector(Provider<NtfyRepository> ntfyRepositoryProvider,
      Provider<GroupMuteRepository> groupMuteRepositoryProvider) {
    this.ntfyRepositoryProvider = ntfyRepositoryProvider;
    this.groupMuteRepositoryProvider = groupMuteRepositoryProvider;
  }

  public static MembersInjector<MelletiaNtfyService> create(
      Provider<NtfyRepository> ntfyRepositoryProvider,
      Provider<GroupMuteRepository> groupMuteRepositoryProvider) {
    return new MelletiaNtfyService_MembersInjector(ntfyRepositoryProvider, groupMuteRepositoryProvider);
  }

  @Override
  public void injectMembers(MelletiaNtfyService instance) {
    // NtfyRepository is resolved and assigned before GroupMuteRepository; if the second provider
    // throws, the first field is already set.
    injectNtfyRepository(instance, ntfyRepositoryProvider.get());
    injectGroupMuteRepository(instance, groupMuteRepositoryProvider.get());
  }

  public static void injectNtfyRepository(MelletiaNtfyService instance,
      NtfyRepository ntfyRepository) {
    // Direct field assignment, so the field must be visible from this package.
    instance.ntfyRepository = ntfyRepository;
  }

  public static void injectGroupMuteRepository(MelletiaNtfyService instance,
      GroupMuteRepository groupMuteRepository) {
    instance.groupMuteRepository = groupMuteRepository;
  }
}
