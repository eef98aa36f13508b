/*
 * Builds GroupViewModel from three dependencies: the group repository, secure preferences and the
 * media repository. The constructor and create only store the providers and resolve nothing. get
 * resolves each provider at call time and hands the results to newInstance, which calls the view
 * model constructor directly.
 */
package com.melletia.app.group;

import com.melletia.app.data.local.SecurePreferences;
import com.melletia.app.media.MediaRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GroupViewModel_Factory implements Factory<GroupViewModel> {
  private final Provider<GroupRepository> repositoryProvider;

  private final Provider<SecurePreferences> securePreferencesProvider;

  private final Provider<MediaRepository> mediaRepositoryProvider;

  public GroupViewModel_Factory(Provider<GroupRepository> repositoryProvider,
      Provider<SecurePreferences> securePreferencesProvider,
      Provider<MediaRepository> mediaRepositoryProvider) {
    this.repositoryProvider = repositoryProvider;
    this.securePreferencesProvider = securePreferencesProvider;
    this.mediaRepositoryProvider = mediaRepositoryProvider;
  }

  @Override
  public GroupViewModel get() {
    // Providers are resolved left to right in constructor order, so if the group repository
    // provider fails, the other two are never asked.
    return newInstance(repositoryProvider.get(), securePreferencesProvider.get(), mediaRepositoryProvider.get());
  }

  public static GroupViewModel_Factory create(Provider<GroupRepository> repositoryProvider,
      Provider<SecurePreferences> securePreferencesProvider,
      Provider<MediaRepository> mediaRepositoryProvider) {
    return new GroupViewModel_Factory(repositoryProvider, securePreferencesProvider, mediaRepositoryProvider);
  }

  public static GroupViewModel newInstance(GroupRepository repository,
      SecurePreferences securePreferences, MediaRepository mediaRepository) {
    return new GroupViewModel(repository, securePreferences, mediaRepository);
  }
}
