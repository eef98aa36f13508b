/*
 * Runs the debug seed for the UI: runSeed launches SeedDataHelper.seed in viewModelScope and maps
 * its result to Done or Error text. Progress is exposed through state, and clear returns it to
 * Idle.
 */
package com.melletia.app.debug

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class SeedDataViewModel @Inject constructor(
    private val helper: SeedDataHelper
) : ViewModel() {

    private val _state = MutableStateFlow<SeedUiState>(SeedUiState.Idle)
    val state: StateFlow<SeedUiState> = _state.asStateFlow()

    fun runSeed() {
        // A call made while a seed is Running is ignored.
        if (_state.value is SeedUiState.Running) return
        viewModelScope.launch {
            _state.value = SeedUiState.Running
            _state.value = when (val result = helper.seed()) {
                is SeedResult.Success -> SeedUiState.Done(
                    "Seed OK · contacto \"${result.contactLabel}\" + conversa"
                )
                is SeedResult.Failure -> SeedUiState.Error("Seed falhou: ${result.message}")
            }
        }
    }

    /**
     * Does not cancel a running seed, which later overwrites Idle with Done or Error.
     */
    fun clear() {
        _state.value = SeedUiState.Idle
    }
}
