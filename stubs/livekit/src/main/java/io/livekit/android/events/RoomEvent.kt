/*
 * Stand-in for the LiveKit Android SDK (io.livekit:livekit-android): the SDK needs its own native
 * WebRTC build, which loads on no host JVM, and artifacts not served here, so this plain replacement
 * lets the app run without it. It carries no media and reaches no LiveKit server; only the members
 * the app uses exist.
 */
package io.livekit.android.events

import io.livekit.android.room.Room
import io.livekit.android.room.participant.Participant
import io.livekit.android.room.track.TrackPublication

/**
 * The stand-in emits the track events of its local participant and Disconnected; with no server
 * it has no remote participants, so the other events exist for the app's checks only.
 */
sealed class RoomEvent(val room: Room) {
    class ParticipantConnected(room: Room) : RoomEvent(room)
    class ParticipantDisconnected(room: Room) : RoomEvent(room)
    class TrackSubscribed(room: Room) : RoomEvent(room)
    class TrackUnsubscribed(room: Room) : RoomEvent(room)
    class TrackPublished(room: Room, val publication: TrackPublication, val participant: Participant) : RoomEvent(room)
    class TrackUnpublished(room: Room, val publication: TrackPublication, val participant: Participant) : RoomEvent(room)
    class TrackMuted(room: Room, val publication: TrackPublication, val participant: Participant) : RoomEvent(room)
    class TrackUnmuted(room: Room, val publication: TrackPublication, val participant: Participant) : RoomEvent(room)
    class ActiveSpeakersChanged(room: Room) : RoomEvent(room)
    class ParticipantMetadataChanged(room: Room) : RoomEvent(room)
    class Disconnected(room: Room, val error: Exception?) : RoomEvent(room)
}
