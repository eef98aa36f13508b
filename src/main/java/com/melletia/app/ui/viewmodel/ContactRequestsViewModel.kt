package com.melletia.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melletia.app.data.repository.MelletiaRepository
import com.melletia.app.domain.model.ContactRequest
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ContactRequestsViewModel @Inject constructor(
    private val repository: MelletiaRepository,
) : ViewModel() {

    private val _uiState =
        MutableStateFlow<ListUiState<ContactRequest>>(ListUiState.Loading)
    val uiState: StateFlow<ListUiState<ContactRequest>> = _uiState.asStateFlow()

    // ── Estado de ações aceitar/rejeitar ───────────────────
    private val _actionState =
        MutableStateFlow<ContactRequestActionState>(ContactRequestActionState.Idle)
    val actionState: StateFlow<ContactRequestActionState> = _actionState.asStateFlow()

    init {
        // Loads the list once when the view model is created.
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            // Each refresh replaces the shown list with Loading until the repository answers.
            _uiState.value = ListUiState.Loading
            repository.getContactRequests()
                .onSuccess { _uiState.value = ListUiState.Success(it) }
                .onFailure {
                    // Fallback text for failures that carry no message.
                    _uiState.value = ListUiState.Error(it.message ?: "Erro de rede")
                }
        }
    }

    /**
     * Aceita o pedido no backend e, em sucesso, remove-o da lista local.
     * Em falha, publica o erro em [actionState].
     */
    fun accept(requestId: String) {
        // Accept and reject share one action state, so while either is Working any further call is
        // dropped, not queued; Error does not block.
        if (_actionState.value is ContactRequestActionState.Working) return
        viewModelScope.launch {
            _actionState.value = ContactRequestActionState.Working(requestId)
            repository.acceptContactRequest(requestId)
                .onSuccess { removeFromList(requestId) }
                .onFailure {
                    _actionState.value = ContactRequestActionState.Error(
                        it.message ?: "Não foi possível aceitar o pedido",
                    )
                }
        }
    }

    /**
     * Rejeita o pedido no backend; em sucesso remove da lista local, como [accept].
     */
    fun reject(requestId: String) {
        if (_actionState.value is ContactRequestActionState.Working) return
        viewModelScope.launch {
            _actionState.value = ContactRequestActionState.Working(requestId)
            repository.rejectContactRequest(requestId)
                .onSuccess { removeFromList(requestId) }
                .onFailure {
                    _actionState.value = ContactRequestActionState.Error(
                        it.message ?: "Não foi possível rejeitar o pedido",
                    )
                }
        }
    }

    /** Volta o estado de ação para [ContactRequestActionState.Idle]. */
    fun clearActionState() {
        _actionState.value = ContactRequestActionState.Idle
    }

    private fun removeFromList(requestId: String) {
        // Edits only a loaded list; when the list is Loading or Error this returns after the
        // action state is reset.
        _actionState.value = ContactRequestActionState.Idle
        val current = (_uiState.value as? ListUiState.Success<ContactRequest>)?.items ?: return
        // Drops every item with that id; an unknown id leaves the list unchanged.
        _uiState.value = ListUiState.Success(current.filterNot { it.id == requestId })
    }
}
