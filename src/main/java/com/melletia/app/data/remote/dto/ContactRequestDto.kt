/*
 * Describes one contact request with its sender's details, mapping the snake_case JSON keys
 * through SerializedName.
 */
package com.melletia.app.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * id, sender_id and sender_username are declared non-null, while display name, avatar, message and
 * created_at are nullable.
 */
data class ContactRequestDto(
    val id: String,
    @SerializedName("sender_id") val senderId: String,
    @SerializedName("sender_username") val senderUsername: String,
    @SerializedName("sender_display_name") val senderDisplayName: String? = null,
    @SerializedName("sender_avatar_url") val senderAvatarUrl: String? = null,
    val message: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
