/*
 * Creates a ProfileViewModel from three dependencies: the profile repository, the media repository
 * and SecurePreferences. create captures the providers once, and each get resolves all three and
 * passes them to newInstance, which calls the constructor, so every get yields a new view model.
 */
package com.melletia.app.profile;

import com.melletia.app.data.local.SecurePreferences;
import com.melletia.app.media.MediaRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  private final Provider<ProfileRepository> repositoryProvider;

  private final Provider<MediaRepository> mediaRepositoryProvider;

  private final Provider<SecurePreferences> securePreferencesProvider;

  public ProfileViewModel_Factory(Provider<ProfileRepository> repositoryProvider,
      Provider<MediaRepository> mediaRepositoryProvider,
      Provider<SecurePreferences> securePreferencesProvider) {
    this.repositoryProvider = repositoryProvider;
    this.mediaRepositoryProvider = mediaRepositoryProvider;
    this.securePreferencesProvider = securePreferencesProvider;
  }

  @Override
  public ProfileViewModel get() {
    // Providers are resolved left to right, repository first; if any of them throws, construction
    // stops before the view model exists.
    return newInstance(repositoryProvider.get(), mediaRepositoryProvider.get(), securePreferencesProvider.get());
  }

  public static ProfileViewModel_Factory create(Provider<ProfileRepository> repositoryProvider,
      Provider<MediaRepository> mediaRepositoryProvider,
      Provider<SecurePreferences> securePreferencesProvider) {
    return new ProfileViewModel_Factory(repositoryProvider, mediaRepositoryProvider, securePreferencesProvider);
  }

  /**
   * Static so a caller holding all three dependencies can build the view model without providers.
   */
  public static ProfileViewModel newInstance(ProfileRepository repository,
      MediaRepository mediaRepository, SecurePreferences securePreferences) {
    return new ProfileViewModel(repository, mediaRepository, securePreferences);
  }
}
