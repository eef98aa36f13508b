/*
 * Validates user feedback, submits it through BillingRepository, and exposes progress as a
 * read-only state flow. submit sets Error or Sending right away, then a viewModelScope coroutine
 * maps the repository result to Success or Error. reset returns the state to Idle.
 */
package com.melletia.app.billing

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Holds the send state and submits feedback. */
@HiltViewModel
class FeedbackViewModel @Inject constructor(
    private val repository: BillingRepository,
) : ViewModel() {

    private val _state = MutableStateFlow<FeedbackUiState>(FeedbackUiState.Idle)
    val state: StateFlow<FeedbackUiState> = _state.asStateFlow()

    fun submit(category: FeedbackCategory, message: String, contactEmail: String?) {
        val trimmed = message.trim()
        // A whitespace-only message such as "   " trims to empty, so it becomes Error("empty") and
        // never reaches the repository.
        if (trimmed.isEmpty()) {
            _state.value = FeedbackUiState.Error("empty")
            return
        }
        _state.value = FeedbackUiState.Sending
        viewModelScope.launch {
            // A blank contact email is sent as null. A failure without a message becomes an Error
            // with an empty string.
            repository.submitFeedback(
                message = trimmed,
                category = category.wire,
                contactEmail = contactEmail?.trim()?.takeIf { it.isNotBlank() },
            ).fold(
                onSuccess = { _state.value = FeedbackUiState.Success },
                onFailure = { _state.value = FeedbackUiState.Error(it.message.orEmpty()) },
            )
        }
    }

    fun reset() {
        _state.value = FeedbackUiState.Idle
    }
}
