/*
 * Stand-in for the LiveKit Android SDK (io.livekit:livekit-android): the SDK needs its own native
 * WebRTC build, which loads on no host JVM, and artifacts not served here, so this plain replacement
 * lets the app run without it. It carries no media and reaches no LiveKit server; only the members
 * the app uses exist.
 */
package io.livekit.android.room.participant

import io.livekit.android.events.RoomEvent
import io.livekit.android.room.Room
import io.livekit.android.room.track.LocalAudioTrack
import io.livekit.android.room.track.LocalVideoTrack
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication
import io.livekit.android.room.track.screencapture.ScreenCaptureParams
import java.util.UUID

/**
 * Enabling a source publishes its track the first time and unmutes it later; disabling mutes the
 * microphone or camera and unpublishes a screen share, as the SDK does. Each change is a room event.
 */
class LocalParticipant internal constructor(
    private val room: Room,
    identity: Participant.Identity?,
    name: String?,
    metadata: String?,
) : Participant(identity, name, metadata) {

    suspend fun setMicrophoneEnabled(enabled: Boolean): Boolean = setSourceEnabled(Track.Source.MICROPHONE, enabled, null)

    suspend fun setCameraEnabled(enabled: Boolean): Boolean = setSourceEnabled(Track.Source.CAMERA, enabled, null)

    suspend fun setScreenShareEnabled(enabled: Boolean, screenCaptureParams: ScreenCaptureParams? = null): Boolean =
        setSourceEnabled(Track.Source.SCREEN_SHARE, enabled, screenCaptureParams)

    private fun setSourceEnabled(source: Track.Source, enabled: Boolean, params: ScreenCaptureParams?): Boolean {
        check(room.connected) { "The room is not connected" }
        val publication = publication(source)
        if (enabled && publication == null) {
            require(source != Track.Source.SCREEN_SHARE || params != null) {
                "Media Projection permission result data is required to create a screen share track."
            }
            val trackName = source.name.lowercase()
            val track = if (source == Track.Source.MICROPHONE) {
                LocalAudioTrack(trackName)
            } else {
                LocalVideoTrack(trackName, livekit.org.webrtc.VideoTrack(UUID.randomUUID().toString()))
            }
            val added = TrackPublication("TR_" + UUID.randomUUID().toString().take(12), track, source)
            publications[added.sid] = added
            room.emit(RoomEvent.TrackPublished(room, added, this))
        } else if (publication != null && source == Track.Source.SCREEN_SHARE && !enabled) {
            publications.remove(publication.sid)
            room.emit(RoomEvent.TrackUnpublished(room, publication, this))
        } else if (publication != null && publication.muted == enabled) {
            publication.muted = !enabled
            room.emit(if (enabled) RoomEvent.TrackUnmuted(room, publication, this) else RoomEvent.TrackMuted(room, publication, this))
        }
        return true
    }
}
