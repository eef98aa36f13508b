/*
 * Holds the UI state for a conversation's location features and drives it from a repository and a
 * device location source. Each action launches in viewModelScope and copies the current
 * LocationUiState with new fields, so observers follow one StateFlow. Live sharing runs as one
 * job: it opens a server session with the last known fix or, without one, the first streamed
 * update, then sends each later update and reloads the active points. stopLive and onCleared
 * cancel that job.
 */
package com.melletia.app.location

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melletia.app.data.local.SecurePreferences
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@HiltViewModel
class LocationViewModel @Inject constructor(
    private val repository: LocationRepository,
    private val locationSource: LocationSource,
    private val securePreferences: SecurePreferences,
) : ViewModel() {

    /**
     * selfUserId is read from preferences once, when the view model is built.
     */
    private val _state = MutableStateFlow(LocationUiState(selfUserId = securePreferences.userId))
    val state: StateFlow<LocationUiState> = _state.asStateFlow()

    /**
     * Only startLive assigns a non-null job here, so stopLive and onCleared can cancel the running
     * stream.
     */
    private var liveJob: Job? = null

    fun loadActive(conversationId: String) {
        viewModelScope.launch {
            // The error is cleared before the request, and both result branches reset loading, so
            // it never stays true after a response.
            _state.value = _state.value.copy(loading = true, error = null)
            repository.active(conversationId)
                .onSuccess { _state.value = _state.value.copy(loading = false, activePoints = it) }
                .onFailure { _state.value = _state.value.copy(loading = false, error = it.message) }
        }
    }

    fun loadHistory(conversationId: String) {
        viewModelScope.launch {
            // No loading flag here, and a failure only sets error, so the earlier history stays
            // shown.
            repository.history(conversationId)
                .onSuccess { _state.value = _state.value.copy(history = it) }
                .onFailure { _state.value = _state.value.copy(error = it.message) }
        }
    }

    fun shareSnapshot(conversationId: String, latitude: Double, longitude: Double, accuracy: Float? = null, label: String? = null) {
        viewModelScope.launch {
            repository.shareSnapshot(conversationId, latitude, longitude, accuracy, label)
                .onFailure { _state.value = _state.value.copy(error = it.message) }
        }
    }

    fun startLive(conversationId: String, duration: Int = 15) {
        if (_state.value.liveRunning) return
        if (!locationSource.hasPermission()) {
            _state.value = _state.value.copy(error = "Permissão de localização em falta")
            return
        }
        liveJob?.cancel()
        liveJob = viewModelScope.launch {
            // Shared by the seed step and the update collector, so the session is opened only
            // once.
            var started = false
            // Seed the live session with the last known fix.
            locationSource.lastKnown()?.let { seed ->
                repository.startLive(conversationId, seed.latitude, seed.longitude, duration)
                    .onSuccess {
                        started = true
                        _state.value = _state.value.copy(liveRunning = true, error = null)
                        loadActive(conversationId)
                    }
                    .onFailure { _state.value = _state.value.copy(error = it.message); return@launch }
            }
            // Updates arrive every 5,000 ms. If the seed's startLive failed, return@launch has
            // already left, so no updates are collected.
            locationSource.locationUpdates(intervalMs = 5_000)
                .catch { _state.value = _state.value.copy(error = it.message) }
                .onEach { loc ->
                    if (!started) {
                        // Without a seed fix, each update retries opening the session until one
                        // call succeeds.
                        repository.startLive(conversationId, loc.latitude, loc.longitude, duration)
                            .onSuccess { started = true; _state.value = _state.value.copy(liveRunning = true, error = null); loadActive(conversationId) }
                            .onFailure { _state.value = _state.value.copy(error = it.message) }
                    } else if (_state.value.liveRunning) {
                        // Accuracy, heading and speed are sent as null when the Location does not
                        // carry them.
                        repository.updateLive(
                            conversationId, loc.latitude, loc.longitude,
                            accuracy = if (loc.hasAccuracy()) loc.accuracy else null,
                            heading = if (loc.hasBearing()) loc.bearing else null,
                            speed = if (loc.hasSpeed()) loc.speed else null,
                        ).onFailure { _state.value = _state.value.copy(error = it.message) }
                        // The map shows the points as the server holds them, the others' too.
                        loadActive(conversationId)
                    }
                }
                .launchIn(this)
        }
    }

    fun stopLive(conversationId: String) {
        // Cancelling first stops further updateLive calls before the stop request goes out.
        liveJob?.cancel()
        liveJob = null
        viewModelScope.launch {
            repository.stopLive(conversationId)
            // The stopLive result is not checked, so liveRunning becomes false whatever the server
            // answered.
            _state.value = _state.value.copy(liveRunning = false)
            loadActive(conversationId)
        }
    }

    /** Sends my last known position once, as a snapshot in the conversation. */
    fun shareCurrent(conversationId: String) {
        // With no fix yet, only the error is set and no snapshot is sent.
        val fix = locationSource.lastKnown()
            ?: return run { _state.value = _state.value.copy(error = "Ainda sem posição GPS") }
        shareSnapshot(conversationId, fix.latitude, fix.longitude, if (fix.hasAccuracy()) fix.accuracy else null)
    }

    fun clearError() { _state.value = _state.value.copy(error = null) }

    override fun onCleared() {
        super.onCleared()
        liveJob?.cancel()
    }
}
