/*
 * Keeps the paranoid screen's state in one StateFlow, filled by load() and kept current by
 * collecting repository.state. refresh() and toggle() each launch in viewModelScope. toggle()
 * enables or disables, reloads, and only then reports its own failure.
 */
package com.melletia.app.paranoid

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ParanoidViewModel @Inject constructor(
    private val repository: ParanoidRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(ParanoidUiState())
    val state: StateFlow<ParanoidUiState> = _state.asStateFlow()

    init {
        refresh()
        // The repository's state also follows the paranoid:* socket events (ParanoidStateObserver).
        viewModelScope.launch { repository.state.collect { _state.value = _state.value.copy(status = it) } }
    }

    fun refresh() {
        viewModelScope.launch { load() }
    }

    private suspend fun load() {
        // Clears the previous error so a reload that succeeds does not show a stale message.
        _state.value = _state.value.copy(loading = true, error = null)
        repository.refreshStatus()
            .onSuccess { _state.value = _state.value.copy(status = it) }
            .onFailure { _state.value = _state.value.copy(error = it.message) }
        // A stats failure is ignored, leaving the previous stats and error as they were.
        repository.stats()
            .onSuccess { _state.value = _state.value.copy(stats = it) }
        // Loading drops back to false only after both calls finish, whatever they returned.
        _state.value = _state.value.copy(loading = false)
    }

    fun toggle(enabled: Boolean) {
        viewModelScope.launch {
            val result = if (enabled) repository.enable() else repository.disable()
            // Reloads status even after a failed toggle, then reports the toggle's error.
            load()
            result.onFailure { _state.value = _state.value.copy(error = it.message) }
        }
    }
}
