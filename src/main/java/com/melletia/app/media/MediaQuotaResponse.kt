/*
 * Gson model of the quota response, mapping the snake_case JSON fields used_bytes, total_bytes and
 * tier.
 */
package com.melletia.app.media

import com.google.gson.annotations.SerializedName

data class MediaQuotaResponse(
    @SerializedName("used_bytes") val usedBytes: Long,
    @SerializedName("total_bytes") val totalBytes: Long,
    @SerializedName("tier") val tier: String
)
