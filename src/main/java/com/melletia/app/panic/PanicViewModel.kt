/*
 * Holds the panic-mode screen state in one StateFlow and turns user actions into repository calls
 * launched on viewModelScope. Each step reads the current state and writes a copy, so fields set
 * by other steps are kept. Actions that change server settings then call refresh, which reloads
 * status, duress and decoys one after another.
 */
package com.melletia.app.panic

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class PanicViewModel @Inject constructor(
    private val repository: PanicRepository
) : ViewModel() {
    /**
     * The mutable flow stays private; the screen only sees the read-only state below.
     */
    private val _state = MutableStateFlow(PanicUiState())
    val state: StateFlow<PanicUiState> = _state.asStateFlow()

    fun refresh() {
        viewModelScope.launch {
            // The old error is cleared first, so any error shown afterwards comes from this run.
            _state.value = _state.value.copy(loading = true, error = null)
            // Only a status failure sets error; the two calls below keep their previous values on
            // failure, and loading is cleared either way.
            repository.status().onSuccess { status -> _state.value = _state.value.copy(status = status) }.onFailure { error -> _state.value = _state.value.copy(error = error.message) }
            repository.duressStatus().onSuccess { duress -> _state.value = _state.value.copy(duress = duress) }
            repository.listDecoys().onSuccess { decoys -> _state.value = _state.value.copy(decoys = decoys) }
            _state.value = _state.value.copy(loading = false)
        }
    }

    fun setup(pin: String, wipeOnTrigger: Boolean, notify: List<String> = emptyList()) {
        viewModelScope.launch {
            // Only a good setup refreshes: refresh() clears the error a refused one shows.
            repository.setup(pin, wipeOnTrigger, notify).onSuccess { _state.value = _state.value.copy(message = "Modo pânico configurado"); refresh() }.onFailure { error -> _state.value = _state.value.copy(error = error.message) }
        }
    }

    /** [onFired] runs once the server fired it (the screen wipes this device there when wipe is on). */
    fun trigger(reason: String, onFired: suspend () -> Unit = {}) {
        viewModelScope.launch {
            repository.trigger(reason).onSuccess { _state.value = _state.value.copy(message = "Modo pânico disparado"); onFired() }.onFailure { error -> _state.value = _state.value.copy(error = error.message) }
        }
    }

    fun disable() {
        viewModelScope.launch {
            // The result is ignored. Refresh runs whether disabling worked or not, and an error
            // appears only if the status reload then fails.
            repository.disable()
            refresh()
        }
    }

    fun configureDuress(pin: String) {
        viewModelScope.launch {
            repository.duressSetup(pin).onSuccess { _state.value = _state.value.copy(message = "Duress activo"); refresh() }.onFailure { error -> _state.value = _state.value.copy(error = error.message) }
        }
    }

    fun generateDecoys(count: Int) {
        viewModelScope.launch {
            // The returned list replaces the decoys directly, with no refresh. For example, three
            // decoys give the message "3 contas decoy criadas".
            repository.generateDecoys(count)
                .onSuccess { decoys -> _state.value = _state.value.copy(decoys = decoys, message = "${decoys.size} contas decoy criadas") }
                .onFailure { error -> _state.value = _state.value.copy(error = error.message) }
        }
    }

    fun activateDecoy(id: String) {
        viewModelScope.launch {
            // As in disable, a failed activation is not reported; only the reload that follows can
            // set an error.
            repository.activateDecoy(id)
            refresh()
        }
    }

    /**
     * Runs at once rather than in a coroutine, so both the message and the error are cleared
     * before the next state is read.
     */
    fun clearMessage() { _state.value = _state.value.copy(message = null, error = null) }
}
