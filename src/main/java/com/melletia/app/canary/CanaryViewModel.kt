/*
 * Loads the current canary and its history through CanaryApi and publishes them as one
 * CanaryUiState flow. Each refresh runs in viewModelScope and sets loading. It requests the
 * current statement first, then the history, and merges each result into the state with copy. A
 * failed current request records an HTTP error but still lets the history load. A thrown exception
 * skips the remaining steps and records its message.
 */
package com.melletia.app.canary

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel que mantém o estado da tela de canary.
 * Ele carrega o canary atual e o histórico público imediatamente na inicialização,
 * depois expõe refresh() para atualização manual.
 */
@HiltViewModel
class CanaryViewModel @Inject constructor(
    private val api: CanaryApi
) : ViewModel() {

    /**
     * Only this class writes the state; callers get the read-only view below.
     */
    private val _state = MutableStateFlow(CanaryUiState())
    val state: StateFlow<CanaryUiState> = _state.asStateFlow()

    init {
        refresh()
    }

    /** Carrega dados da API pública e atualiza o estado. */
    fun refresh() {
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true, error = null)
            try {
                val currentResp = api.getCurrent()
                if (currentResp.isSuccessful) {
                    val body = currentResp.body()
                    _state.value = _state.value.copy(
                        current = body?.canary,
                        stale = body?.stale ?: false,
                        daysSinceUpdate = body?.daysSinceUpdate ?: 0,
                        warning = body?.warning
                    )
                } else {
                    // The earlier current, stale and warning values stay as they were, and only
                    // the error text is set, for example "HTTP 503".
                    _state.value = _state.value.copy(error = "HTTP ${currentResp.code()}")
                }

                val historyResp = api.getHistory()
                if (historyResp.isSuccessful) {
                    // A failed history call keeps the previous list and sets no error.
                    _state.value = _state.value.copy(history = historyResp.body()?.history ?: emptyList())
                }
            } catch (e: Throwable) {
                _state.value = _state.value.copy(error = e.message ?: "Erro desconhecido")
            } finally {
                // This runs on success, error or cancellation, so the loading flag is always
                // cleared.
                _state.value = _state.value.copy(loading = false)
            }
        }
    }
}
