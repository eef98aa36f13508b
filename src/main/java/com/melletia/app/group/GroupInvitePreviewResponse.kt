/*
 * Gson body for a group invite preview; snake_case JSON keys map through SerializedName, and a
 * missing member_count reads as 0.
 */
package com.melletia.app.group

import com.google.gson.annotations.SerializedName

data class GroupInvitePreviewResponse(
    @SerializedName("group_id") val groupId: String? = null,
    val name: String? = null,
    val description: String? = null,
    @SerializedName("avatar_url") val avatarUrl: String? = null,
    @SerializedName("member_count") val memberCount: Int = 0,
    @SerializedName("owner_name") val ownerName: String? = null,
    @SerializedName("expires_at") val expiresAt: String? = null
)
