/*
 * Holds the profile screen's state in one StateFlow and updates it from the results of
 * ProfileRepository, MediaRepository and SecurePreferences calls. Every action except
 * clearMessages launches a coroutine in viewModelScope, awaits a repository call, and replaces the
 * state with a copy holding the returned data or the failure message. refresh runs on construction
 * and again after each revoke, so the lists are reloaded from the repository rather than edited
 * locally. message and error stay set until clearMessages is called.
 */
package com.melletia.app.profile

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melletia.app.data.local.SecurePreferences
import com.melletia.app.media.MediaRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@HiltViewModel
class ProfileViewModel @Inject constructor(
    private val repository: ProfileRepository,
    private val mediaRepository: MediaRepository,
    private val securePreferences: SecurePreferences,
) : ViewModel() {

    /**
     * The biometric flag starts from the stored preference, so the toggle shows the saved value
     * before any network result arrives.
     */
    private val _state = MutableStateFlow(
        ProfileUiState(biometricEnabled = securePreferences.biometricEnabled)
    )
    val state: StateFlow<ProfileUiState> = _state.asStateFlow()

    init { refresh() }

    fun refresh() {
        viewModelScope.launch {
            // Clears any earlier error so that an old failure is not shown during the reload.
            // loading stays true until all three calls have finished.
            _state.value = _state.value.copy(loading = true, error = null)
            repository.me()
                .onSuccess { profile -> _state.value = _state.value.copy(profile = profile) }
                .onFailure { error -> _state.value = _state.value.copy(error = error.message) }

            // Failures of sessions and devices are ignored. Those lists keep their previous
            // values, and only a failure of me() sets error.
            repository.sessions()
                .onSuccess { sessions -> _state.value = _state.value.copy(sessions = sessions) }
            repository.devices()
                .onSuccess { devices -> _state.value = _state.value.copy(devices = devices) }

            _state.value = _state.value.copy(loading = false)
        }
    }

    /**
     * On success the profile is replaced with the one the repository returns. No loading flag is
     * set for this call.
     */
    fun save(displayName: String?, email: String?) {
        viewModelScope.launch {
            repository.update(displayName = displayName, email = email)
                .onSuccess { profile ->
                    _state.value = _state.value.copy(profile = profile, message = "Perfil actualizado")
                }
                .onFailure { error ->
                    _state.value = _state.value.copy(error = error.message)
                }
        }
    }

    fun revokeSession(id: String) {
        viewModelScope.launch {
            // The revoke result is not checked, so refresh runs either way. refresh launches its
            // own coroutine, so this one does not wait for the reload.
            repository.revokeSession(id)
            refresh()
        }
    }

    fun revokeDevice(id: String) {
        viewModelScope.launch {
            repository.revokeDevice(id)
            refresh()
        }
    }

    fun toggleBiometric(enabled: Boolean) {
        viewModelScope.launch {
            if (enabled) {
                // Registers a placeholder public key.
                repository.enableBiometric(publicKey = "stub-public-key")
                    .onSuccess {
                        // The preference and the state change only on success, so a failed call
                        // leaves the toggle at its earlier value.
                        securePreferences.biometricEnabled = true
                        _state.value = _state.value.copy(biometricEnabled = true)
                    }
                    .onFailure { error -> _state.value = _state.value.copy(error = error.message) }
            } else {
                repository.disableBiometric()
                    .onSuccess {
                        securePreferences.biometricEnabled = false
                        _state.value = _state.value.copy(biometricEnabled = false)
                    }
                    .onFailure { error -> _state.value = _state.value.copy(error = error.message) }
            }
        }
    }

    /** Uploads a local image and sets the returned key as the new avatar. */
    fun uploadAvatar(uri: Uri) {
        viewModelScope.launch {
            _state.value = _state.value.copy(uploadingAvatar = true, error = null)
            // The media upload is wrapped in runCatching because it is called directly rather than
            // returning a Result. Every branch resets uploadingAvatar. A fallback text is used
            // when the exception has no message.
            runCatching { mediaRepository.uploadAvatar(uri) }
                .onSuccess { key ->
                    repository.update(avatarUrl = key)
                        .onSuccess { profile ->
                            _state.value = _state.value.copy(profile = profile, uploadingAvatar = false, message = "Avatar actualizado")
                        }
                        .onFailure { error ->
                            _state.value = _state.value.copy(uploadingAvatar = false, error = error.message ?: "Falha a definir avatar")
                        }
                }
                .onFailure { error ->
                    _state.value = _state.value.copy(uploadingAvatar = false, error = error.message ?: "Falha no upload de avatar")
                }
        }
    }

    /**
     * Runs synchronously and clears both fields in a single state update.
     */
    fun clearMessages() {
        _state.value = _state.value.copy(message = null, error = null)
    }
}
