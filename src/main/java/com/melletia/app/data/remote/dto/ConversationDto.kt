/*
 * Holds one conversation as received from the server, with each snake_case JSON key mapped onto a
 * Kotlin property. The group fields, last-message details, unread count and participants may be
 * null. When the object is built in code, the flags default to false and the unread count defaults
 * to 0.
 */
package com.melletia.app.data.remote.dto

import com.google.gson.annotations.SerializedName

data class ConversationDto(
    val id: String,
    @SerializedName("is_group") val isGroup: Boolean = false,
    @SerializedName("group_id") val groupId: String? = null,
    @SerializedName("group_name") val groupName: String? = null,
    @SerializedName("last_message_at") val lastMessageAt: String? = null,
    @SerializedName("last_message_preview") val lastMessagePreview: String? = null,
    @SerializedName("unread_count") val unreadCount: Int? = 0,
    @SerializedName("is_archived") val isArchived: Boolean = false,
    @SerializedName("is_pinned") val isPinned: Boolean = false,
    val participants: List<ParticipantDto>? = null,
)
