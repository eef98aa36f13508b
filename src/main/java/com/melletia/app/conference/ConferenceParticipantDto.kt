/*
 * Participant record read with Gson, where SerializedName binds snake_case JSON keys such as
 * user_id to the Kotlin properties.
 */
package com.melletia.app.conference

import com.google.gson.annotations.SerializedName

/**
 * ConferenceParticipant.fromDto does not copy joinedAt, and username and role use their property
 * names as JSON keys.
 */
data class ConferenceParticipantDto(
    @SerializedName("user_id") val userId: String,
    val username: String,
    @SerializedName("display_name") val displayName: String? = null,
    @SerializedName("avatar_url") val avatarUrl: String? = null,
    @SerializedName("is_host") val isHost: Boolean = false,
    @SerializedName("is_cohost") val isCoHost: Boolean = false,
    @SerializedName("is_audio_muted") val isAudioMuted: Boolean = false,
    @SerializedName("is_video_muted") val isVideoMuted: Boolean = false,
    @SerializedName("is_hand_raised") val isHandRaised: Boolean = false,
    @SerializedName("is_screen_sharing") val isScreenSharing: Boolean = false,
    @SerializedName("joined_at") val joinedAt: String? = null,
    val role: String? = null
)
