package com.melletia.app.ui.screens.contacts

/**
 * Estado do cálculo do número de segurança de uma conversa.
 */
sealed class SafetyNumberUiState {
    /**
     * A single object, so every Loading compares equal.
     */
    object Loading : SafetyNumberUiState()

    /**
     * @param formatted número de segurança já formatado para exibição.
     * @param identityChanged a identidade remota mudou.
     */
    data class Ready(val formatted: String, val identityChanged: Boolean) : SafetyNumberUiState()

    /**
     * Carries only text; no exception is kept.
     */
    data class Error(val message: String) : SafetyNumberUiState()
}
