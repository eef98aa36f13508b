package com.melletia.app.group

import com.google.gson.annotations.SerializedName

/** Snake-case DTOs */

data class GroupDto(
    val id: String,
    val name: String,
    val description: String? = null,
    @SerializedName("avatar_url") val avatarUrl: String? = null,
    @SerializedName("owner_id") val ownerId: String? = null,
    @SerializedName("member_count") val memberCount: Int = 0,
    @SerializedName("conversation_id") val conversationId: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("is_private") val isPrivate: Boolean = true,
    @SerializedName("public_enabled") val publicEnabled: Boolean = false,
    @SerializedName("public_muted") val publicMuted: Boolean = false,
)
