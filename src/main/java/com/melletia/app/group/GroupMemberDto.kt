package com.melletia.app.group

import com.google.gson.annotations.SerializedName

/** Single member row in a [GroupMembersResponse]. */
data class GroupMemberDto(
    @SerializedName("user_id") val userId: String,
    val username: String,
    @SerializedName("display_name") val displayName: String? = null,
    @SerializedName("avatar_url") val avatarUrl: String? = null,
    val role: String = "member",
    @SerializedName("joined_at") val joinedAt: String? = null
)
