/*
 * Gson invite link reply; missing expires_at key leaves expiresAt null.
 */
package com.melletia.app.group

import com.google.gson.annotations.SerializedName

data class GroupInviteLinkResponse(
    val token: String,
    val url: String,
    @SerializedName("expires_at") val expiresAt: String? = null
)
