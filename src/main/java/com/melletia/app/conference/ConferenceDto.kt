package com.melletia.app.conference

import com.google.gson.annotations.SerializedName

/**
 * A conference as the server sends it. status is the raw string ("scheduled", "live", "ended");
 * Conference.fromDto parses it. Absent flags read as false and an absent count as 0. date and time
 * are the display date and time of the conference, role is the user's role in it; inviteToken makes
 * the conference's invite link (melletia://conference/invite/{token}).
 */
data class ConferenceDto(
    val id: String,
    val slug: String,
    val name: String,
    val description: String? = null,
    @SerializedName("host_id") val hostId: String? = null,
    @SerializedName("host_name") val hostName: String? = null,
    @SerializedName("is_locked") val isLocked: Boolean = false,
    @SerializedName("waiting_room_enabled") val waitingRoomEnabled: Boolean = false,
    @SerializedName("participant_count") val participantCount: Int = 0,
    val status: String? = null,
    @SerializedName("recording_active") val recordingActive: Boolean = false,
    @SerializedName("livekit_room") val livekitRoom: String? = null,
    @SerializedName("is_e2ee_enabled") val isE2eeEnabled: Boolean = false,
    val date: String? = null,
    val time: String? = null,
    val role: String? = null,
    @SerializedName("end_reason") val endReason: String? = null,
    @SerializedName("active_call_id") val activeCallId: String? = null,
    @SerializedName("invite_token") val inviteToken: String? = null,
)
