/*
 * Gson model for a fetched media URL and its expiry, with the expiry kept as unparsed text.
 */
package com.melletia.app.media

import com.google.gson.annotations.SerializedName

data class MediaUrlResponse(
    @SerializedName("url") val url: String,
    @SerializedName("expires_at") val expiresAt: String,
)
