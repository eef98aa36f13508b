/*
 * Stand-in for the LiveKit Android SDK (io.livekit:livekit-android): the SDK needs its own native
 * WebRTC build, which loads on no host JVM, and artifacts not served here, so this plain replacement
 * lets the app run without it. It carries no media and reaches no LiveKit server; only the members
 * the app uses exist.
 */
package io.livekit.android.room.participant

import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication
import io.livekit.android.room.track.VideoTrack

open class Participant internal constructor(
    val identity: Identity?,
    val name: String?,
    val metadata: String?,
) {
    @JvmInline
    value class Identity(val value: String)

    /** No audio flows through the stand-in, so nobody is heard speaking. */
    val isSpeaking: Boolean = false

    internal val publications = LinkedHashMap<String, TrackPublication>()

    val trackPublications: Map<String, TrackPublication>
        get() = publications.toMap()

    val videoTrackPublications: List<Pair<TrackPublication, Track?>>
        get() = publications.values.filter { it.track is VideoTrack }.map { it to it.track }

    val isMicrophoneEnabled: Boolean
        get() = publication(Track.Source.MICROPHONE)?.muted == false

    val isCameraEnabled: Boolean
        get() = publication(Track.Source.CAMERA)?.muted == false

    internal fun publication(source: Track.Source): TrackPublication? =
        publications.values.firstOrNull { it.source == source }
}
