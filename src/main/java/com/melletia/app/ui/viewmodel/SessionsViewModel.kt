/*
 * Keeps a SessionsUiState in a StateFlow and changes it by copying the current value. Creation
 * starts a refresh that loads sessions and then devices in one coroutine. The revoke calls remove
 * the matching entry from the local list only after the repository reports success. clearMessages
 * resets both texts.
 */
package com.melletia.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.melletia.app.profile.ProfileRepository

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class SessionsViewModel @Inject constructor(
    private val repository: ProfileRepository
) : ViewModel() {
    private val _state = MutableStateFlow(SessionsUiState())
    val state: StateFlow<SessionsUiState> = _state.asStateFlow()

    /**
     * Loading starts as soon as the view model exists, so the first collected state is already
     * loading or about to be.
     */
    init { refresh() }

    fun refresh() {
        viewModelScope.launch {
            // Clears an old error but keeps the previous lists shown while new data loads.
            _state.value = _state.value.copy(loading = true, error = null)
            repository.sessions()
                .onSuccess { sessions -> _state.value = _state.value.copy(sessions = sessions) }
                .onFailure { t -> _state.value = _state.value.copy(error = t.message) }
            // Runs after sessions finish, even if they failed; when both calls fail, this error
            // replaces the sessions error.
            repository.devices()
                .onSuccess { devices -> _state.value = _state.value.copy(devices = devices) }
                .onFailure { t -> _state.value = _state.value.copy(error = t.message) }
            // Reached whatever the two results were, so the loading flag always ends false.
            _state.value = _state.value.copy(loading = false)
        }
    }

    fun revokeSession(id: String) {
        viewModelScope.launch {
            // On success the list is filtered locally rather than reloaded, so other server-side
            // changes appear only on the next refresh.
            repository.revokeSession(id)
                .onSuccess { _state.value = _state.value.copy(sessions = _state.value.sessions.filterNot { it.id == id }, message = "Sessão terminada") }
                .onFailure { t -> _state.value = _state.value.copy(error = t.message) }
        }
    }

    fun revokeDevice(id: String) {
        viewModelScope.launch {
            repository.revokeDevice(id)
                .onSuccess { _state.value = _state.value.copy(devices = _state.value.devices.filterNot { it.id == id }, message = "Dispositivo removido") }
                .onFailure { t -> _state.value = _state.value.copy(error = t.message) }
        }
    }

    /**
     * Leaves the lists and the loading flag untouched.
     */
    fun clearMessages() {
        _state.value = _state.value.copy(message = null, error = null)
    }
}
