/*
 * Runs two invite flows against GroupRepository: generating a shareable link for a group, and
 * previewing then accepting an invite token. Each flow has a private mutable state behind a
 * read-only StateFlow. Every call sets a pending state at once, then a viewModelScope coroutine
 * replaces it with a success or error state from the repository result. Join state starts as
 * Loading, so a screen shows loading until loadPreview is called.
 */
package com.melletia.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melletia.app.group.GroupRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class GroupInviteViewModel @Inject constructor(
    private val repository: GroupRepository
) : ViewModel() {

    private val _joinState = MutableStateFlow<JoinGroupState>(JoinGroupState.Loading)
    val joinState: StateFlow<JoinGroupState> = _joinState.asStateFlow()

    private val _createState = MutableStateFlow<CreateInviteLinkState>(CreateInviteLinkState.Idle)
    val createState: StateFlow<CreateInviteLinkState> = _createState.asStateFlow()

    fun generateInviteLink(groupId: String) {
        // Calls made while a link is being generated are ignored, so repeated taps start one
        // request; after Ready or Error a new call starts another.
        if (_createState.value is CreateInviteLinkState.Generating) return
        _createState.value = CreateInviteLinkState.Generating
        viewModelScope.launch {
            repository.createInviteLink(groupId)
                .onSuccess { _createState.value = CreateInviteLinkState.Ready(it) }
                .onFailure {
                    // A throwable without a message falls back to a fixed text.
                    _createState.value = CreateInviteLinkState.Error(
                        it.message ?: "Nao foi possivel gerar o link"
                    )
                }
        }
    }

    /**
     * This is the only way back to Idle after Ready or Error.
     */
    fun resetCreateState() {
        _createState.value = CreateInviteLinkState.Idle
    }

    fun loadPreview(token: String) {
        // There is no in-flight guard here or in acceptInvite, so if both overlap, whichever
        // coroutine finishes last sets joinState.
        _joinState.value = JoinGroupState.Loading
        viewModelScope.launch {
            repository.getInvitePreview(token)
                .onSuccess { _joinState.value = JoinGroupState.Preview(it) }
                .onFailure {
                    _joinState.value = JoinGroupState.Error(it.message ?: "Convite invalido")
                }
        }
    }

    fun acceptInvite(token: String) {
        _joinState.value = JoinGroupState.Loading
        viewModelScope.launch {
            repository.acceptInvite(token)
                .onSuccess { _joinState.value = JoinGroupState.Joined(it) }
                .onFailure {
                    _joinState.value = JoinGroupState.Error(
                        it.message ?: "Nao foi possivel entrar no grupo"
                    )
                }
        }
    }
}
