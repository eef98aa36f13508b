/*
 * Models each phase of a call as a sealed hierarchy, so a `when` over CallState can be exhaustive;
 * phases without data are single objects, the rest carry their call details.
 */
package com.melletia.app.call

/**
 * State of a call in the app.
 */
sealed class CallState {
    object Idle : CallState()
    data class Dialing(val calleeId: String, val isVideo: Boolean) : CallState()
    data class Incoming(val callId: String, val callerName: String, val isVideo: Boolean) : CallState()
    object Connecting : CallState()
    /**
     * Only usingFrontCamera, sharingScreen and reconnecting have defaults; every other field must
     * be supplied.
     */
    data class InCall(
        val callId: String,
        val isVideo: Boolean,
        val muteOn: Boolean,
        val cameraOn: Boolean,
        val speakerOn: Boolean,
        val durationSec: Int,
        val usingFrontCamera: Boolean = true,
        val sharingScreen: Boolean = false,
        val reconnecting: Boolean = false,
    ) : CallState()
    data class Ended(val reason: String) : CallState()
}
