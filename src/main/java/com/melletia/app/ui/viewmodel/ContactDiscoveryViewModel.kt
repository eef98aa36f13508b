/*
 * Runs a phonebook sync and exposes its progress as a state flow, and records which user IDs were
 * added as contacts. Both operations launch in viewModelScope, so they are cancelled when the
 * ViewModel is cleared.
 */
package com.melletia.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melletia.app.contacts.PhonebookSyncService
import com.melletia.app.data.repository.MelletiaRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ContactDiscoveryViewModel @Inject constructor(
    private val phonebookSyncService: PhonebookSyncService,
    private val repository: MelletiaRepository,
) : ViewModel() {

    private val _syncState = MutableStateFlow<DiscoverySyncState>(DiscoverySyncState.Idle)
    val syncState: StateFlow<DiscoverySyncState> = _syncState.asStateFlow()

    private val _addedUserIds = MutableStateFlow<Set<String>>(emptySet())
    val addedUserIds: StateFlow<Set<String>> = _addedUserIds.asStateFlow()

    fun syncPhonebook() {
        // Ignores calls while a sync is already running, so only one sync is in flight at a time.
        if (_syncState.value is DiscoverySyncState.Syncing) return
        _syncState.value = DiscoverySyncState.Syncing
        viewModelScope.launch {
            phonebookSyncService.syncPhonebook()
                .onSuccess { result -> _syncState.value = DiscoverySyncState.Success(result) }
                .onFailure { e ->
                    _syncState.value = DiscoverySyncState.Error(e.message ?: "Erro desconhecido")
                }
        }
    }

    fun addContact(userId: String) {
        viewModelScope.launch {
            repository.addContact(userId).onSuccess {
                // Only successful adds are recorded, and failures leave no trace. A new set is
                // assigned so the StateFlow emits, but re-adding an existing ID yields an equal
                // set and emits nothing.
                _addedUserIds.value = _addedUserIds.value + userId
            }
        }
    }
}
