/*
 * Loads an invite preview through AuthRepository into one State flow that moves from Idle to
 * Loading to Ready or Failed. previewInvite skips work that is already done or in progress, and
 * retry resets to Idle first so a request is always sent again.
 */
package com.melletia.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melletia.app.data.remote.dto.InvitePreviewResponse
import com.melletia.app.data.repository.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class InviteAcceptViewModel @Inject constructor(
    private val repository: AuthRepository
) : ViewModel() {

    sealed interface State {
        data object Idle : State
        data object Loading : State
        /**
         * Ready keeps the token so a repeat call for the same invite can be recognized.
         */
        data class Ready(val token: String, val preview: InvitePreviewResponse) : State
        data class Failed(val message: String) : State
    }

    private val _state = MutableStateFlow<State>(State.Idle)
    val state: StateFlow<State> = _state.asStateFlow()

    fun previewInvite(token: String) {
        val current = _state.value
        // For example, after Ready for "abc", previewInvite("abc") returns at once, but
        // previewInvite("xyz") reloads.
        if (current is State.Ready && current.token == token) return
        // A call during Loading is dropped, even for a different token.
        if (current is State.Loading) return

        _state.value = State.Loading
        viewModelScope.launch {
            repository.previewInvite(token)
                .onSuccess { preview ->
                    _state.value = State.Ready(token = token, preview = preview)
                }
                .onFailure { error ->
                    _state.value = State.Failed(error.message ?: "Convite inválido ou expirado")
                }
        }
    }

    fun retry(token: String) {
        // Clearing to Idle defeats both guards above, so a Ready result is fetched again.
        _state.value = State.Idle
        previewInvite(token)
    }
}
