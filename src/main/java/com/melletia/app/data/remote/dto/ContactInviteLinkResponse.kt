/*
 * Holds an invite reply in which url, token and expires_at are all nullable.
 */
package com.melletia.app.data.remote.dto

import com.google.gson.annotations.SerializedName

data class ContactInviteLinkResponse(
    val url: String? = null,
    val token: String? = null,
    @SerializedName("expires_at") val expiresAt: String? = null
)
