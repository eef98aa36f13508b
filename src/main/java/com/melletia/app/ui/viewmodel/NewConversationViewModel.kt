/*
 * Loads the contact list on creation and turns a chosen contact into a new conversation through
 * the repository. Contacts, the in-flight flag and the last error each sit in a protected mutable
 * flow exposed read-only, so subclasses can override the exposed flows or the loading start.
 */
package com.melletia.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.melletia.app.data.repository.MelletiaRepository
import com.melletia.app.domain.model.Contact

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Escolha de contacto para iniciar conversa. */
@HiltViewModel
open class NewConversationViewModel @Inject constructor(
    private val repository: MelletiaRepository,
) : ViewModel() {

    protected val _contacts = MutableStateFlow<ListUiState<Contact>>(ListUiState.Loading)
    open val contacts: StateFlow<ListUiState<Contact>> = _contacts.asStateFlow()

    protected val _creating = MutableStateFlow(false)
    open val creating: StateFlow<Boolean> = _creating.asStateFlow()

    protected val _error = MutableStateFlow<String?>(null)
    open val error: StateFlow<String?> = _error.asStateFlow()

    init {
        startLoading()
    }

    /**
     * Runs from the base init block, so an override executes before the subclass's own properties
     * are initialized.
     */
    protected open fun startLoading() {
        loadContacts()
    }

    private fun loadContacts() {
        viewModelScope.launch {
            // Set to Loading on each call so a reload shows progress again instead of the previous
            // result.
            _contacts.value = ListUiState.Loading
            repository.getContacts()
                .onSuccess { _contacts.value = ListUiState.Success(it) }
                .onFailure { _contacts.value = ListUiState.Error(it.message ?: "Erro") }
        }
    }

    open fun startConversation(contact: Contact, onReady: (convId: String, label: String) -> Unit) {
        // A second call while one creation is in flight returns at once, so repeated taps create
        // only one conversation.
        if (_creating.value) return
        _creating.value = true
        // The previous failure is cleared so the screen does not show an old error during a new
        // attempt.
        _error.value = null
        viewModelScope.launch {
            repository.createConversation(contact.id)
                .onSuccess { convId -> onReady(convId, contact.label) }
                .onFailure { _error.value = it.message ?: "Falha ao criar conversa" }
            // Reset after either outcome, so a failed attempt still allows the next tap.
            _creating.value = false
        }
    }
}
