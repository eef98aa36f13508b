package com.melletia.app.conference

import io.livekit.android.room.track.VideoTrack

/** Per-participant LiveKit state. */
data class LiveKitParticipantState(
    val identity: String,
    val name: String?,
    val isLocal: Boolean,
    val isSpeaking: Boolean,
    val micEnabled: Boolean,
    val cameraEnabled: Boolean,
    val firstVideoTrack: VideoTrack?,
    val screenShareTrack: VideoTrack?,
    /** Role name of the participant, if known. */
    val role: String? = null,
)
