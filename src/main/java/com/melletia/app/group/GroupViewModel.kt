/*
 * Holds the state behind group list and group detail screens as read-only StateFlows backed by
 * private mutable flows. Each action launches on viewModelScope, calls GroupRepository, and on
 * success reloads the detail, the list, or both; on failure it writes the message into
 * actionError. The creating, rotatingKey and uploadingAvatar flags drop repeat starts while a
 * request is pending. Avatar upload chains the media upload into a group update. actionError and
 * rotateMessage stay set until the screen calls the matching clear method.
 */
package com.melletia.app.group

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melletia.app.data.local.SecurePreferences
import com.melletia.app.media.MediaRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class GroupViewModel @Inject constructor(
    private val repository: GroupRepository,
    private val securePreferences: SecurePreferences,
    private val mediaRepository: MediaRepository,
) : ViewModel() {

    /**
     * Starts as Loading; the refresh launched from init replaces it.
     */
    private val _groups = MutableStateFlow<GroupListState<Group>>(GroupListState.Loading)
    val groups: StateFlow<GroupListState<Group>> = _groups.asStateFlow()

    /**
     * One detail state is shared by every group, so loading another group overwrites the previous
     * one.
     */
    private val _detail = MutableStateFlow(GroupDetailState())
    val detail: StateFlow<GroupDetailState> = _detail.asStateFlow()

    private val _creating = MutableStateFlow(false)
    val creating: StateFlow<Boolean> = _creating.asStateFlow()

    /**
     * Shared by all actions, so a later failure replaces an earlier message. Most actions store
     * e.message directly, so a failure without a message sets null and clears any shown error.
     */
    private val _actionError = MutableStateFlow<String?>(null)
    val actionError: StateFlow<String?> = _actionError.asStateFlow()

    private val _rotatingKey = MutableStateFlow(false)
    val rotatingKey: StateFlow<Boolean> = _rotatingKey.asStateFlow()

    private val _rotateMessage = MutableStateFlow<String?>(null)
    val rotateMessage: StateFlow<String?> = _rotateMessage.asStateFlow()

    private val _uploadingAvatar = MutableStateFlow(false)
    val uploadingAvatar: StateFlow<Boolean> = _uploadingAvatar.asStateFlow()

    /**
     * Read from SecurePreferences on every access rather than cached.
     */
    val currentUserId: String? get() = securePreferences.userId

    init {
        refreshGroups()
    }

    fun refreshGroups() {
        // Loading is set synchronously before the launch, so observers see it at once. Two quick
        // calls start two requests, and whichever finishes last decides the state.
        _groups.value = GroupListState.Loading
        viewModelScope.launch {
            repository.listGroups().also {
                it.onSuccess { list -> _groups.value = GroupListState.Success(list) }
                it.onFailure { e -> _groups.value = GroupListState.Error(e.message ?: "Erro desconhecido") }
            }
        }
    }

    fun createGroup(name: String, description: String?, memberIds: List<String>, onCreated: (Group) -> Unit) {
        // The flag is checked and set before launching, so a second call while a creation is
        // pending returns without doing anything.
        if (_creating.value) return
        _creating.value = true
        _actionError.value = null
        viewModelScope.launch {
            repository.createGroup(name, description, memberIds).also {
                it.onSuccess { group ->
                    _creating.value = false
                    // The list refresh starts before onCreated runs, so the list is already
                    // reloading when the caller navigates away.
                    refreshGroups()
                    onCreated(group)
                }
                it.onFailure { e ->
                    _creating.value = false
                    _actionError.value = e.message ?: "Erro desconhecido"
                }
            }
        }
    }

    fun loadDetail(groupId: String) {
        // copy keeps the previous group and members visible while the new ones load.
        _detail.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            // The group, its members and the sender key are requested one after another. The
            // sender-key call's return value is not used, so its outcome does not change the
            // detail state.
            val groupResult = repository.getGroup(groupId)
            val membersResult = repository.listMembers(groupId)
            // The group's current sender key (another member may have rotated it) for its messages
            repository.fetchAndInstallSenderKey(groupId)
            // Replaces the whole state instead of copying, so the earlier loading copy is
            // discarded.
            _detail.value = GroupDetailState(
                loading = false,
                group = groupResult.getOrNull(),
                members = membersResult.getOrElse { emptyList() },
                // The group's error takes precedence over the members' error
                error = groupResult.exceptionOrNull()?.message ?: membersResult.exceptionOrNull()?.message,
            )
        }
    }

    fun addMembers(groupId: String, userIds: List<String>) {
        viewModelScope.launch {
            repository.addMembers(groupId, userIds).also {
                // Only the detail is reloaded, because the member change leaves the list entries
                // as they are.
                it.onSuccess { loadDetail(groupId) }
                it.onFailure { e -> _actionError.value = e.message }
            }
        }
    }

    fun removeMember(groupId: String, userId: String) {
        viewModelScope.launch {
            repository.removeMember(groupId, userId).also {
                it.onSuccess { loadDetail(groupId) }
                it.onFailure { e -> _actionError.value = e.message }
            }
        }
    }

    fun updateRole(groupId: String, userId: String, role: GroupRole) {
        viewModelScope.launch {
            repository.updateRole(groupId, userId, role).also {
                it.onSuccess { loadDetail(groupId) }
                it.onFailure { e -> _actionError.value = e.message }
            }
        }
    }

    /**
     * promote and demote fix the role to ADMIN or MEMBER and go through updateRole.
     */
    fun promote(groupId: String, userId: String) = updateRole(groupId, userId, GroupRole.ADMIN)

    fun demote(groupId: String, userId: String) = updateRole(groupId, userId, GroupRole.MEMBER)

    fun renameGroup(groupId: String, name: String, description: String?) {
        viewModelScope.launch {
            repository.updateGroup(groupId, name = name, description = description).also {
                it.onSuccess {
                    loadDetail(groupId)
                    // A new name or description shows in both the detail and the list, so both are
                    // reloaded.
                    refreshGroups()
                }
                it.onFailure { e -> _actionError.value = e.message }
            }
        }
    }

    fun leaveGroup(groupId: String, onLeft: () -> Unit) {
        viewModelScope.launch {
            repository.leaveGroup(groupId).also {
                it.onSuccess {
                    // The list refresh starts before onLeft, matching deleteGroup and createGroup.
                    refreshGroups()
                    onLeft()
                }
                it.onFailure { e -> _actionError.value = e.message }
            }
        }
    }

    fun deleteGroup(groupId: String, onDeleted: () -> Unit) {
        viewModelScope.launch {
            repository.deleteGroup(groupId).also {
                it.onSuccess {
                    refreshGroups()
                    onDeleted()
                }
                it.onFailure { e -> _actionError.value = e.message }
            }
        }
    }

    fun clearActionError() {
        _actionError.value = null
    }

    fun rotateSenderKey(groupId: String) {
        // Same pending guard as createGroup, using rotatingKey.
        if (_rotatingKey.value) return
        _rotatingKey.value = true
        _rotateMessage.value = null
        viewModelScope.launch {
            repository.rotateSenderKey(groupId).also {
                it.onSuccess {
                    _rotatingKey.value = false
                    // Success is reported through rotateMessage, while failure goes to
                    // actionError. Only rotateMessage is cleared when a rotation starts.
                    _rotateMessage.value = "Chaves do grupo rodadas com sucesso"
                }
                it.onFailure { e ->
                    _rotatingKey.value = false
                    _actionError.value = e.message ?: "Erro desconhecido"
                }
            }
        }
    }

    fun togglePrivacy(groupId: String, isPrivate: Boolean) {
        viewModelScope.launch {
            repository.updateGroup(groupId, isPrivate = isPrivate).also {
                it.onSuccess {
                    // Privacy can affect how the group appears in the list, so both the detail and
                    // the list are reloaded; the public flags below reload only the detail.
                    loadDetail(groupId)
                    refreshGroups()
                }
                it.onFailure { e -> _actionError.value = e.message }
            }
        }
    }

    fun setPublicEnabled(groupId: String, enabled: Boolean) {
        viewModelScope.launch {
            repository.updateGroup(groupId, publicEnabled = enabled).also {
                it.onSuccess { loadDetail(groupId) }
                it.onFailure { e -> _actionError.value = e.message }
            }
        }
    }

    fun setPublicMuted(groupId: String, muted: Boolean) {
        viewModelScope.launch {
            repository.updateGroup(groupId, publicMuted = muted).also {
                it.onSuccess { loadDetail(groupId) }
                it.onFailure { e -> _actionError.value = e.message }
            }
        }
    }

    fun uploadGroupAvatar(groupId: String, uri: Uri) {
        if (_uploadingAvatar.value) return
        _uploadingAvatar.value = true
        _actionError.value = null
        viewModelScope.launch {
            // runCatching turns an exception from the upload into a failed Result. The key it
            // returns is passed on as avatarUrl.
            val uploadResult = runCatching { mediaRepository.uploadAvatar(uri) }
            // The group update runs only after a successful upload. uploadingAvatar is reset on
            // each of the three outcomes: upload failed, update failed, or both succeeded.
            uploadResult.onSuccess { key ->
                repository.updateGroup(groupId, avatarUrl = key).also {
                    it.onSuccess {
                        _uploadingAvatar.value = false
                        loadDetail(groupId)
                        refreshGroups()
                    }
                    it.onFailure { e ->
                        _uploadingAvatar.value = false
                        _actionError.value = e.message ?: "Falha a definir avatar do grupo"
                    }
                }
            }
            // Runs only when the upload itself failed; failures of the group update are handled
            // inside the success branch above.
            uploadResult.onFailure { e ->
                _uploadingAvatar.value = false
                _actionError.value = e.message ?: "Falha no upload de avatar do grupo"
            }
        }
    }

    /**
     * Called by the screen once the rotation message has been shown, so it does not appear again.
     */
    fun clearRotateMessage() {
        _rotateMessage.value = null
    }
}
