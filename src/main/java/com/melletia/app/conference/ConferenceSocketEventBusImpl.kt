/*
 * Turns the app-wide socket event stream into conference events and sends room join and leave
 * requests over the socket. Construction starts a coroutine on a Default-dispatcher scope that
 * collects SocketEventBus.events. Each raw event goes through handleRaw, which maps the conference
 * variants it recognizes, drops all other events and any with a blank conferenceId, and hands the
 * result to the inherited emit. start and close share pumpJob, so a start after close begins
 * collecting again.
 */
package com.melletia.app.conference

import android.util.Log
import com.melletia.app.socket.MelletiaSocket
import com.melletia.app.socket.MelletiaSocketEvent
import com.melletia.app.socket.SocketEventBus
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.json.JSONObject

/**
 * Bridge de eventos realtime de conferência: escuta os eventos do [SocketEventBus]
 * e re-emite apenas os eventos `conference:*` como [ConferenceSocketEvent].
 */
@Singleton
class ConferenceSocketEventBusImpl @Inject constructor(
    private val socketEventBus: SocketEventBus,
    private val melletiaSocket: MelletiaSocket,
) : ConferenceSocketEventBusStub() {

    /** `SupervisorJob` — uma falha não cancela o scope inteiro. */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Handle of the running collection. It is null before the first start and after close, and
     * start checks it to avoid launching a second collector.
     */
    private var pumpJob: Job? = null

    init {
        // Because collection starts in init, it runs as soon as the singleton is created, with no
        // call needed from users.
        start()
    }

    /** Garante que a pump de eventos corre (idempotente). */
    fun start() {
        // An active job makes start return early, so repeated calls do not launch a second
        // collector that would emit every event twice.
        if (pumpJob?.isActive == true) return
        pumpJob = socketEventBus.events
            .onEach { raw -> handleRaw(raw) }
            .launchIn(scope)
    }

    /** Cancela a pump. */
    fun close() {
        // Cancelling stops the collection, and clearing the reference lets a later start launch a
        // new one.
        pumpJob?.cancel()
        pumpJob = null
    }

    override fun joinRoom(conferenceId: String) {
        // The payload sends the conference id under the key roomId, for example {"roomId": "abc"}.
        melletiaSocket.emit("conference:join-room", JSONObject().put("roomId", conferenceId))
    }

    override fun leaveRoom(conferenceId: String) {
        melletiaSocket.emit("conference:leave-room", JSONObject().put("roomId", conferenceId))
    }

    /** Corre em continuação do `onEach` da pump — `emit` suspende. */
    private suspend fun handleRaw(raw: MelletiaSocketEvent) {
        // The when also acts as a filter, because its else branch returns from handleRaw, so
        // non-conference events never reach emit.
        val event: ConferenceSocketEvent = when (raw) {
            is MelletiaSocketEvent.ConferenceParticipantJoined ->
                ConferenceSocketEvent.ParticipantJoined(raw.conferenceId, raw.userId, raw.displayName)
            is MelletiaSocketEvent.ConferenceParticipantLeft ->
                ConferenceSocketEvent.ParticipantLeft(raw.conferenceId, raw.userId)
            is MelletiaSocketEvent.ConferenceParticipantUpdate ->
                ConferenceSocketEvent.ParticipantUpdate(raw.conferenceId, raw.userId, raw.micOn, raw.cameraOn, raw.handRaised, raw.sharingScreen)
            is MelletiaSocketEvent.ConferenceChatMessageEvent ->
                ConferenceSocketEvent.ChatMessage(raw.conferenceId, raw.messageId, raw.senderId, raw.senderName, raw.text, raw.sentAt)
            is MelletiaSocketEvent.ConferenceReactionEvent ->
                ConferenceSocketEvent.Reaction(raw.conferenceId, raw.userId, raw.emoji)
            is MelletiaSocketEvent.ConferenceMuteAll ->
                ConferenceSocketEvent.MuteAll(raw.conferenceId)
            is MelletiaSocketEvent.ConferenceRecordingStarted ->
                ConferenceSocketEvent.RecordingStarted(raw.conferenceId)
            is MelletiaSocketEvent.ConferenceRecordingStopped ->
                ConferenceSocketEvent.RecordingStopped(raw.conferenceId)
            is MelletiaSocketEvent.ConferenceKicked ->
                ConferenceSocketEvent.Kicked(raw.conferenceId, raw.userId)
            is MelletiaSocketEvent.ConferenceAdmitted ->
                ConferenceSocketEvent.Admitted(raw.conferenceId, raw.userId)
            is MelletiaSocketEvent.ConferenceHandRaised ->
                ConferenceSocketEvent.HandRaised(raw.conferenceId, raw.userId, raw.displayName)
            is MelletiaSocketEvent.ConferenceWaitingJoin ->
                ConferenceSocketEvent.WaitingRoomJoin(raw.conferenceId, raw.userId, raw.displayName)
            is MelletiaSocketEvent.ConferenceWaitingLeave ->
                ConferenceSocketEvent.WaitingRoomLeave(raw.conferenceId, raw.userId)
            else -> return // eventos que não são de conferência: ignorados
        }
        // An event whose conferenceId is blank, such as "" or "   ", is logged as a warning and
        // dropped instead of being emitted.
        if (event.conferenceId.isBlank()) {
            Log.w(TAG, "evento conference:* sem roomId — ignorado: $event")
            return
        }
        // emit suspends inside onEach, so raw events are handled one at a time, in the order they
        // arrive.
        emit(event)
    }

    private companion object {
        const val TAG = "ConfSocketBusImpl"
    }
}
