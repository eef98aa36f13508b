/*
 * States of one feedback submission: idle, sending, succeeded, or failed with a message.
 */
package com.melletia.app.billing

sealed interface FeedbackUiState {
    data object Idle : FeedbackUiState
    data object Sending : FeedbackUiState
    data object Success : FeedbackUiState
    data class Error(val message: String) : FeedbackUiState
}
