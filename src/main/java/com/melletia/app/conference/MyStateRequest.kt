/*
 * Partial update of the user's conference flags, sent to the server as JSON with snake_case keys.
 */
package com.melletia.app.conference

import com.google.gson.annotations.SerializedName

/**
 * Every flag defaults to null, and Gson's default settings omit null fields from the JSON.
 */
data class MyStateRequest(
    @SerializedName("is_audio_muted")   val isAudioMuted: Boolean? = null,
    @SerializedName("is_video_muted")   val isVideoMuted: Boolean? = null,
    @SerializedName("is_hand_raised")   val isHandRaised: Boolean? = null,
    @SerializedName("is_screen_sharing") val isScreenSharing: Boolean? = null
)
