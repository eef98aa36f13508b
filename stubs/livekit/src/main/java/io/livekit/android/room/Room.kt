/*
 * Stand-in for the LiveKit Android SDK (io.livekit:livekit-android): the SDK needs its own native
 * WebRTC build, which loads on no host JVM, and artifacts not served here, so this plain replacement
 * lets the app run without it. It carries no media and reaches no LiveKit server; only the members
 * the app uses exist.
 */
package io.livekit.android.room

import android.util.Base64
import io.livekit.android.ConnectOptions
import io.livekit.android.RoomOptions
import io.livekit.android.events.EventListenable
import io.livekit.android.events.RoomEvent
import io.livekit.android.room.participant.LocalParticipant
import io.livekit.android.room.participant.Participant
import io.livekit.android.room.participant.RemoteParticipant
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import org.json.JSONObject

/**
 * connect checks the URL and the access token (a JWT: its `sub` is the identity, `name` and
 * `metadata` the participant's) as a LiveKit server would, then holds the local participant alone.
 */
class Room internal constructor(val options: RoomOptions) {
    private val eventFlow = MutableSharedFlow<RoomEvent>(extraBufferCapacity = 64)

    val events: EventListenable<RoomEvent> = object : EventListenable<RoomEvent> {
        override val events: SharedFlow<RoomEvent> = eventFlow.asSharedFlow()
    }

    var localParticipant: LocalParticipant = LocalParticipant(this, null, null, null)
        private set

    val remoteParticipants: Map<Participant.Identity, RemoteParticipant> = emptyMap()

    val activeSpeakers: List<Participant>
        get() = (listOf<Participant>(localParticipant) + remoteParticipants.values).filter { it.isSpeaking }

    internal var connected = false
        private set

    suspend fun connect(url: String, token: String, options: ConnectOptions = ConnectOptions()) {
        require(Regex("^(wss?|https?)://.+").matches(url)) { "Invalid LiveKit url: $url" }
        val parts = token.split('.')
        require(parts.size == 3) { "The access token is not a JWT" }
        val claims = JSONObject(String(Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)))
        if (claims.has("exp") && claims.getLong("exp") * 1000 < System.currentTimeMillis()) {
            throw IllegalStateException("The access token has expired")
        }
        val identity = claims.optString("sub").ifBlank { throw IllegalStateException("The access token has no identity") }
        localParticipant = LocalParticipant(
            this,
            Participant.Identity(identity),
            claims.optString("name").ifBlank { null },
            claims.optString("metadata").ifBlank { null },
        )
        connected = true
    }

    fun disconnect() {
        if (!connected) return
        connected = false
        emit(RoomEvent.Disconnected(this, null))
    }

    internal fun emit(event: RoomEvent) {
        eventFlow.tryEmit(event)
    }
}
