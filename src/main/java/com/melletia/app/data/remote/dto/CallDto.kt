package com.melletia.app.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * One call record, with conversation, caller and callee info included.
 */
data class CallDto(
    val id: String,
    @SerializedName("conversation_id")
    val conversationId: String? = null,
    @SerializedName("caller_user_id")
    val callerUserId: String? = null,
    @SerializedName("callee_user_id")
    val calleeUserId: String? = null,
    @SerializedName("caller_username")
    val callerUsername: String? = null,
    @SerializedName("callee_username")
    val calleeUsername: String? = null,
    @SerializedName("caller_display_name")
    val callerDisplayName: String? = null,
    @SerializedName("callee_display_name")
    val calleeDisplayName: String? = null,
    @SerializedName("call_type")
    val callType: String? = null,
    val direction: String? = null,
    val outcome: String? = null,
    @SerializedName("duration_seconds")
    val durationSeconds: Long? = null,
    @SerializedName("started_at")
    val startedAt: String? = null,
    @SerializedName("ended_at")
    val endedAt: String? = null,
)
