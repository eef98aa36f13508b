/*
 * Drives the conference screens: the meeting lists, creating and joining a room, in-call media and
 * host actions, invites, invite previews and leaving. Each action updates a MutableStateFlow
 * first, usually loading or an optimistic value, then calls the repository in viewModelScope and
 * folds the Result back into that state. joinRoom must succeed before the room actions do
 * anything, because they return early while room.conference is null. A successful join starts the
 * socket collector, the elapsed timer, audio routing and, when both a LiveKit URL and token came
 * back, the LiveKit connection and the foreground service. leaveRoom and onCleared stop these
 * again.
 */
package com.melletia.app.conference

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melletia.app.call.AudioDevice
import com.melletia.app.call.AudioDeviceRouter
import com.melletia.app.data.repository.MelletiaRepository
import com.melletia.app.socket.MelletiaSocket
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ConferenceViewModel @Inject constructor(
    internal val repository: ConferenceRepository,
    private val eventBus: ConferenceSocketEventBusStub,
    val liveKitManager: LiveKitManager,
    private val melletiaSocket: MelletiaSocket,
    private val melletiaRepository: MelletiaRepository,
    private val audioDeviceRouter: AudioDeviceRouter,
    @ApplicationContext private val appContext: Context
) : ViewModel() {
    /**
     * Read again on every access, so a host check uses whatever socket user id is current at that
     * moment, and null when there is none.
     */
    private val myUserId: String? get() = melletiaSocket.currentUserId

    // LiveKit state — delegated from LiveKitManager
    val liveKitParticipants: StateFlow<List<LiveKitParticipantState>> = liveKitManager.participants
    val connectionQuality: StateFlow<MelletiaConnectionQuality> = liveKitManager.connectionQuality

    // Audio device routing
    val currentAudioDevice: StateFlow<AudioDevice> = audioDeviceRouter.currentDevice
    val availableAudioDevices: StateFlow<List<AudioDevice>> = audioDeviceRouter.availableDevices

    // HUD stats overlay
    val statsHud: StateFlow<StatsHudData> = liveKitManager.statsHud

    // Current quality preset
    val qualityPreset: StateFlow<QualityPreset> = liveKitManager.qualityPreset

    private val _list = MutableStateFlow(ConferenceListState())
    val list: StateFlow<ConferenceListState> = _list.asStateFlow()

    internal val _room = MutableStateFlow(ConferenceRoomState())
    val room: StateFlow<ConferenceRoomState> = _room.asStateFlow()
    /**
     * Derived from the room state and shared eagerly, so it starts as false and follows
     * recordingActive as soon as a conference with that flag is stored.
     */
    val isRecording: StateFlow<Boolean> = _room
        .map { it.conference?.recordingActive == true }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    private val _creating = MutableStateFlow(false)
    val creating: StateFlow<Boolean> = _creating.asStateFlow()

    /**
     * With 32 extra slots and DROP_OLDEST, an emit never suspends; a burst of reactions beyond the
     * buffer drops the oldest ones that no collector has taken yet.
     */
    internal val _reactions = MutableSharedFlow<ConferenceSocketEvent.Reaction>(
        extraBufferCapacity = 32,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val reactions: SharedFlow<ConferenceSocketEvent.Reaction> = _reactions.asSharedFlow()

    // ── Unread chat counter ────────────────────────────────────────────────
    internal val _chatPanelOpen = MutableStateFlow(false)
    /**
     * Both flags are internal so that code outside this class, such as the socket collector that
     * receives this view model, can read and change them.
     */
    internal val _unreadChatCount = MutableStateFlow(0)
    val unreadChatCount: StateFlow<Int> = _unreadChatCount.asStateFlow()

    /**
     * Opening the panel zeroes the counter; closing it only clears the flag and leaves the count
     * at zero.
     */
    fun onChatPanelOpened() {
        _chatPanelOpen.value = true
        _unreadChatCount.value = 0
    }

    fun onChatPanelClosed() {
        _chatPanelOpen.value = false
    }

    // ── Elapsed call timer ─────────────────────────────────────────────────
    private val _elapsedSeconds = MutableStateFlow(0L)
    val elapsedSeconds: StateFlow<Long> = _elapsedSeconds.asStateFlow()
    private var timerJob: Job? = null

    /**
     * Any earlier timer is cancelled first, so a second join restarts from zero instead of running
     * two counters. The first tick comes after one second, so three seconds after the start the
     * value is 3.
     */
    private fun startElapsedTimer() {
        timerJob?.cancel()
        _elapsedSeconds.value = 0L
        timerJob = viewModelScope.launch {
            delay(1000L)
            while (true) {
                _elapsedSeconds.value = _elapsedSeconds.value + 1L
                delay(1000L)
            }
        }
    }

    private fun stopElapsedTimer() {
        timerJob?.cancel()
        timerJob = null
        _elapsedSeconds.value = 0L
    }

    // ── Invite modal state ─────────────────────────────────────────────────
    private val _inviteState = MutableStateFlow(ConferenceInviteState())
    val inviteState: StateFlow<ConferenceInviteState> = _inviteState.asStateFlow()

    // ── Invite preview panel state ─────────────────────────────────────────
    private val _invitePreview = MutableStateFlow(ConferenceInvitePreviewState())
    val invitePreview: StateFlow<ConferenceInvitePreviewState> = _invitePreview.asStateFlow()

    private var socketJob: Job? = null

    /**
     * The two lists are loaded one after the other. A failure in one does not hide the other: if
     * only listInvites fails, myConferences is still shown and error holds the invites message.
     * When both fail, the message from listMy wins.
     */
    fun refreshLists() {
        _list.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            val my = repository.listMy()
            val invites = repository.listInvites()
            val error = my.exceptionOrNull()?.message ?: invites.exceptionOrNull()?.message
            _list.value = ConferenceListState(
                loading = false,
                myConferences = my.getOrNull().orEmpty(),
                invites = invites.getOrNull().orEmpty(),
                error = error
            )
        }
    }

    fun create(
        name: String,
        description: String?,
        invitedUserIds: List<String>,
        waitingRoomEnabled: Boolean = false,
        maxParticipants: Int? = null,
        scheduledAt: String? = null,
        e2eeEnabled: Boolean = false,
        onCreated: (Conference) -> Unit
    ) {
        // Ignores repeated taps while a create is pending. The flag is cleared on both the success
        // and failure paths, so a later attempt can proceed.
        if (_creating.value) return
        _creating.value = true
        viewModelScope.launch {
            repository.create(
                name = name,
                description = description,
                invitedUserIds = invitedUserIds,
                waitingRoomEnabled = waitingRoomEnabled,
                maxParticipants = maxParticipants,
                scheduledAt = scheduledAt,
                e2eeEnabled = e2eeEnabled
            ).onSuccess { conference ->
                _creating.value = false
                // The lists are refreshed before the caller is notified, so a screen that
                // navigates away in onCreated still finds the new conference in the list.
                refreshLists()
                onCreated(conference)
            }.onFailure {
                _creating.value = false
                _list.update { state -> state.copy(error = it.message) }
            }
        }
    }

    fun joinRoom(slug: String) {
        // Replaces the whole room state, so anything left from an earlier room, such as chat,
        // participants or myState, is dropped before the join result arrives.
        _room.value = ConferenceRoomState(loading = true)
        viewModelScope.launch {
            repository.join(slug).onSuccess { join ->
                // Compute isHost: MY userId (Socket.IO) vs conference.hostId
                val amHost = computeIsHost(join.conference)
                _room.update {
                    it.copy(
                        loading = false,
                        conference = join.conference,
                        livekitToken = join.livekitToken,
                        livekitUrl = join.livekitUrl,
                        isHost = amHost
                    )
                }
                // The snapshot load and the socket subscription start right after the join result
                // is stored, so room.conference is already set when their updates land.
                refreshRoomSnapshot(join.conference.id)
                listenSocket(join.conference.id)
                startElapsedTimer()
                // Start audio device routing
                audioDeviceRouter.start()
                audioDeviceRouter.selectDevice(AudioDevice.SPEAKER)

                // Connect to LiveKit
                val lk = join.livekitUrl
                val tok = join.livekitToken
                // Without both a URL and a token the room stays joined on the server side only: no
                // LiveKit connection is made and the foreground service is not started.
                if (!lk.isNullOrBlank() && !tok.isNullOrBlank()) {
                    val isE2ee = join.conference.isE2eeEnabled
                    liveKitManager.connect(
                        context = appContext,
                        url = lk,
                        token = tok,
                        iceServers = join.iceServers,
                        isE2eeEnabled = isE2ee,
                        e2eeSharedKey = if (isE2ee) join.conference.slug else null
                    )
                    // Start foreground service to keep call alive in background
                    ConferenceService.start(appContext)
                }
            }.onFailure {
                // Failure leaves conference null, so every later room action returns early until a
                // join succeeds.
                _room.value = ConferenceRoomState(loading = false, error = it.message)
            }
        }
    }

    /**
     * Participants and chat are loaded one after the other. A failed call keeps the list already
     * in state instead of clearing it.
     */
    internal fun refreshRoomSnapshot(conferenceId: String) {
        viewModelScope.launch {
            val participants = repository.listParticipants(conferenceId).getOrNull()
            val chat = repository.listChat(conferenceId).getOrNull()
            _room.update { it.copy(participants = participants ?: it.participants, chat = chat ?: it.chat) }
        }
    }

    /**
     * Cancelling the previous job keeps a single collector at a time. The bus is told to join the
     * room before collection starts.
     */
    private fun listenSocket(conferenceId: String) {
        socketJob?.cancel()
        eventBus.joinRoom(conferenceId)
        socketJob = viewModelScope.launch {
            eventBus.events.collect(ConferenceViewModelListenSocketCollector(conferenceId, this@ConferenceViewModel))
        }
    }

    // ── Media controls ──────────────────────────────────────────────────────

    fun setMicOn(on: Boolean) {
        liveKitManager.setMicEnabled(on)
        patchMyState { it.copy(micOn = on) }
    }

    fun setCameraOn(on: Boolean) {
        liveKitManager.setCameraEnabled(on)
        patchMyState { it.copy(cameraOn = on) }
    }

    fun setHandRaised(on: Boolean) {
        patchMyState { it.copy(handRaised = on) }
    }

    /**
     * Turning sharing on without a projection Intent is ignored, leaving sharingScreen unchanged.
     * Turning it off passes the Intent through as null.
     */
    fun setSharingScreen(on: Boolean, mediaProjectionData: Intent? = null) {
        if (on && mediaProjectionData == null) return
        liveKitManager.setScreenShareEnabled(on, mediaProjectionData)
        patchMyState { it.copy(sharingScreen = on) }
    }

    /**
     * Without a conference nothing happens, not even the local change. The flags are applied
     * locally first, then all four are sent together. The Result of the call is not read, so the
     * local values stay as set.
     */
    private fun patchMyState(update: (MyConferenceState) -> MyConferenceState) {
        val conferenceId = _room.value.conference?.id ?: return
        val next = update(_room.value.myState)
        _room.update { it.copy(myState = next) }
        viewModelScope.launch {
            repository.updateMyState(
                id = conferenceId,
                micOn = next.micOn,
                cameraOn = next.cameraOn,
                handRaised = next.handRaised,
                sharingScreen = next.sharingScreen
            )
        }
    }

    /**
     * Alias of sendChatMessage. The text is trimmed before posting, blank text is dropped, and
     * nothing is added to room.chat here.
     */
    fun sendChat(text: String) = sendChatMessage(text)

    fun sendChatMessage(text: String) {
        val conferenceId = _room.value.conference?.id ?: return
        if (text.isBlank()) return
        viewModelScope.launch {
            repository.postChat(conferenceId, text.trim())
        }
    }

    fun sendReaction(emoji: String) {
        val conferenceId = _room.value.conference?.id ?: return
        viewModelScope.launch {
            repository.postReaction(conferenceId, emoji)
        }
    }

    // ── Host controls ────────────────────────────────────────────────────────

    /**
     * Computes isHost by comparing [myUserId] (our authenticated identity via Socket.IO)
     * with [conference].hostId.
     */
    private fun computeIsHost(conference: Conference?): Boolean {
        // Returns false when either id is missing. It runs only once per join, so isHost does not
        // follow later changes to the socket identity.
        val me = myUserId ?: return false
        val hostId = conference?.hostId ?: return false
        return me == hostId
    }

    fun muteAll() {
        val conferenceId = _room.value.conference?.id ?: return
        // Host-only actions check the isHost flag stored at join time and do nothing when it is
        // false.
        if (!_room.value.isHost) return
        viewModelScope.launch {
            repository.muteAll(conferenceId).onSuccess {
                _room.update { it.copy(hostActionInfo = "Todos silenciados") }
            }.onFailure {
                _room.update { state -> state.copy(error = it.message) }
            }
        }
    }

    fun kick(userId: String) {
        val conferenceId = _room.value.conference?.id ?: return
        if (!_room.value.isHost) return
        viewModelScope.launch {
            repository.kick(conferenceId, userId).onSuccess {
                // The snapshot reload runs in its own coroutine, so the info message is set before
                // the new participant list arrives.
                refreshRoomSnapshot(conferenceId)
                _room.update { it.copy(hostActionInfo = "Participante expulso") }
            }.onFailure {
                _room.update { state -> state.copy(error = it.message) }
            }
        }
    }

    fun admit(userId: String) {
        val conferenceId = _room.value.conference?.id ?: return
        if (!_room.value.isHost) return
        viewModelScope.launch {
            repository.admit(conferenceId, userId).onSuccess {
                // The admitted user is removed from the pending list right away on success, then
                // the full participant list is loaded again.
                _room.update { state ->
                    state.copy(
                        pendingParticipants = state.pendingParticipants.filterNot { it.userId == userId },
                        hostActionInfo = "Participante admitido"
                    )
                }
                refreshRoomSnapshot(conferenceId)
            }.onFailure {
                _room.update { state -> state.copy(error = it.message) }
            }
        }
    }

    /**
     * Changes local state only: the user leaves the pending list and no repository call is made.
     */
    fun rejectPending(userId: String) {
        if (!_room.value.isHost) return
        _room.update { state ->
            state.copy(pendingParticipants = state.pendingParticipants.filterNot { it.userId == userId })
        }
    }

    fun setWaitingRoomEnabled(enabled: Boolean) {
        val conf = _room.value.conference ?: return
        if (!_room.value.isHost) return
        viewModelScope.launch {
            // The local conference copy is changed only after the server accepts, so a failure
            // leaves the old waitingRoomEnabled value in place.
            repository.setWaitingRoom(conf.id, enabled).onSuccess {
                _room.update { state ->
                    state.copy(
                        conference = state.conference?.copy(waitingRoomEnabled = enabled),
                        hostActionInfo = if (enabled) "Sala de espera activada" else "Sala de espera desactivada"
                    )
                }
            }.onFailure {
                _room.update { state -> state.copy(error = it.message) }
            }
        }
    }

    fun setLocked(locked: Boolean) {
        val conf = _room.value.conference ?: return
        if (!_room.value.isHost) return
        viewModelScope.launch {
            repository.setLock(conf.id, locked).onSuccess {
                _room.update { state ->
                    state.copy(
                        conference = state.conference?.copy(isLocked = locked),
                        hostActionInfo = if (locked) "Sala bloqueada" else "Sala desbloqueada"
                    )
                }
            }.onFailure {
                _room.update { state -> state.copy(error = it.message) }
            }
        }
    }

    fun promote(userId: String) {
        val conferenceId = _room.value.conference?.id ?: return
        if (!_room.value.isHost) return
        viewModelScope.launch {
            repository.promote(conferenceId, userId).onSuccess {
                refreshRoomSnapshot(conferenceId)
                _room.update { it.copy(hostActionInfo = "Participante promovido") }
            }.onFailure {
                _room.update { state -> state.copy(error = it.message) }
            }
        }
    }

    fun endConference(onEnded: () -> Unit = {}) {
        val conf = _room.value.conference ?: return
        if (!_room.value.isHost) return
        viewModelScope.launch {
            // Ending reuses leaveRoom, which resets the room state, before onEnded runs. If the
            // call fails the room stays open and the error is shown.
            repository.end(conf.id).onSuccess {
                leaveRoom()
                onEnded()
            }.onFailure {
                _room.update { state -> state.copy(error = it.message) }
            }
        }
    }

    /**
     * Set.add returns false when the id is already present, so one call mutes and the next
     * unmutes. This only changes local state and is never sent to the repository.
     */
    fun toggleLocallyMuted(userId: String) {
        _room.update { state ->
            val next = state.locallyMuted.toMutableSet()
            if (!next.add(userId)) next.remove(userId)
            state.copy(locallyMuted = next)
        }
    }

    fun clearHostActionInfo() {
        _room.update { it.copy(hostActionInfo = null) }
    }

    /**
     * Start or stop is decided from the state at call time: with recordingActive false it starts,
     * and the success branch sets the flag to true, which isRecording then emits. Unlike the other
     * host actions there is no isHost check here.
     */
    fun toggleRecording() {
        val conf = _room.value.conference ?: return
        val shouldStart = !conf.recordingActive
        viewModelScope.launch {
            (if (shouldStart) repository.startRecording(conf.id) else repository.stopRecording(conf.id)).onSuccess {
                _room.update { state ->
                    state.copy(
                        conference = state.conference?.copy(recordingActive = shouldStart),
                        hostActionInfo = if (shouldStart) "Gravação iniciada" else "Gravação parada"
                    )
                }
            }.onFailure {
                _room.update { state -> state.copy(error = it.message) }
            }
        }
    }

    // ── Adaptive quality ──────────────────────────────────────────────────
    fun setQualityPreset(preset: QualityPreset) {
        liveKitManager.setQualityPreset(preset)
    }

    // ── Audio device routing ──────────────────────────────────────────────
    fun selectAudioDevice(device: AudioDevice) {
        audioDeviceRouter.selectDevice(device)
    }

    /** Call after BT/USB device changes to refresh available devices list. */
    fun refreshAudioDevices() {
        audioDeviceRouter.refreshAvailableDevices()
    }

    // ── Invite modal actions ───────────────────────────────────────────────

    /** Update the search query; searches if the trimmed query has at least 2 chars. */
    fun updateInviteQuery(q: String) {
        _inviteState.update { it.copy(query = q, error = null) }
        val trimmed = q.trim()
        // A query like " a " trims to one character, so results are cleared and no search runs.
        if (trimmed.length < 2) {
            _inviteState.update { it.copy(results = emptyList(), searching = false) }
            return
        }
        _inviteState.update { it.copy(searching = true) }
        viewModelScope.launch {
            melletiaRepository.searchUsers(trimmed).onSuccess { users ->
                // Only update if query still matches
                if (_inviteState.value.query.trim() == trimmed) {
                    _inviteState.update { it.copy(results = users, searching = false) }
                }
            }.onFailure { err ->
                _inviteState.update { it.copy(searching = false, error = err.message) }
            }
        }
    }

    /** Add or remove a userId from the selected set. */
    fun toggleInviteSelection(userId: String) {
        _inviteState.update { state ->
            val next = state.selectedUserIds.toMutableSet()
            if (!next.add(userId)) next.remove(userId)
            state.copy(selectedUserIds = next)
        }
    }

    /** Reset modal state when closed. */
    fun resetInviteModal() {
        _inviteState.value = ConferenceInviteState()
    }

    /** Dismiss success message. */
    fun clearInviteSuccess() {
        _inviteState.update { it.copy(successMessage = null) }
    }

    /**
     * Send invitations to [ids] (or to [_inviteState].selectedUserIds if ids is empty).
     * On success sets successMessage; on error sets error.
     */
    fun inviteParticipants(ids: List<String> = emptyList()) {
        val conferenceId = _room.value.conference?.id ?: return
        // Explicit ids take priority; the selection is used only when ids is empty.
        val effectiveIds = ids.ifEmpty { _inviteState.value.selectedUserIds.toList() }
        if (effectiveIds.isEmpty()) return
        // Prevents a second send while one is pending.
        if (_inviteState.value.sending) return
        _inviteState.update { it.copy(sending = true, error = null) }
        viewModelScope.launch {
            repository.invite(conferenceId, effectiveIds).onSuccess {
                _inviteState.update {
                    // Success replaces the whole modal state, which clears the query, results,
                    // selection and sending flag. Inviting three users leaves only "Convidados 3
                    // participantes".
                    ConferenceInviteState(
                        successMessage = "Convidados ${effectiveIds.size} participantes"
                    )
                }
            }.onFailure { err ->
                _inviteState.update {
                    it.copy(sending = false, error = err.message ?: "Erro ao convidar")
                }
            }
        }
    }

    /**
     * CSV-based invite.
     * Internally delegates to [inviteParticipants] after parsing CSV.
     */
    fun inviteParticipantsFromCsv(raw: String) {
        // For example " a, ,b," becomes [a, b]. Since the list passed on is never empty, a CSV
        // invite never falls back to the selection, and input with no ids sends nothing.
        val ids = raw.split(',').map { it.trim() }.filter { it.isNotEmpty() }
        if (ids.isNotEmpty()) inviteParticipants(ids)
    }

    // ── Invite preview ─────────────────────────────────────────────────────

    /** Load a preview of a conference from an invite token. */
    fun loadInvitePreview(token: String) {
        // Every outcome replaces the whole preview state. A missing error message falls back to a
        // fixed text.
        _invitePreview.value = ConferenceInvitePreviewState(loading = true)
        viewModelScope.launch {
            repository.previewByInvite(token).onSuccess { preview ->
                _invitePreview.value = ConferenceInvitePreviewState(
                    loading = false,
                    conference = preview.conference,
                    participants = preview.participants
                )
            }.onFailure { err ->
                _invitePreview.value = ConferenceInvitePreviewState(
                    loading = false,
                    error = err.message ?: "Convite invalido"
                )
            }
        }
    }

    /** Dismiss invite preview. */
    fun clearInvitePreview() {
        _invitePreview.value = ConferenceInvitePreviewState()
    }

    fun leaveRoom() {
        // The id is read before the room state is reset further down, since the server leave at
        // the end still needs it.
        val conferenceId = _room.value.conference?.id
        socketJob?.cancel()
        socketJob = null
        stopElapsedTimer()
        _unreadChatCount.value = 0
        _chatPanelOpen.value = false
        conferenceId?.let { eventBus.leaveRoom(it) }
        // Stop audio device monitoring
        audioDeviceRouter.stop()
        // Abandona a call LiveKit/WebRTC
        liveKitManager.disconnect()
        // Stop foreground service
        ConferenceService.stop(appContext)
        // Local state is reset right away. The server leave then runs in the background, and its
        // result is not read.
        _room.value = ConferenceRoomState(loading = false)
        conferenceId?.let {
            viewModelScope.launch { repository.leave(it) }
        }
    }

    /**
     * viewModelScope is cancelled when the view model is cleared, so no server leave is sent from
     * here; only local resources are released.
     */
    override fun onCleared() {
        socketJob?.cancel()
        stopElapsedTimer()
        // Ensure clean disconnect when ViewModel is destroyed; only the instance in a room owns
        // the shared LiveKit room, audio routing and service.
        if (_room.value.conference != null) {
            audioDeviceRouter.stop()
            liveKitManager.disconnect()
            ConferenceService.stop(appContext)
        }
        super.onCleared()
    }
}
