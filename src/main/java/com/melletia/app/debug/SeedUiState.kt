/*
 * Four states of a seed run: idle, running, done with a message, or failed with one.
 */
package com.melletia.app.debug

sealed class SeedUiState {
    data object Idle : SeedUiState()
    data object Running : SeedUiState()
    data class Done(val message: String) : SeedUiState()
    data class Error(val message: String) : SeedUiState()
}
