/*
 * Holds one outbound webhook, with each field bound by SerializedName to its JSON key for Gson.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

/**
 * A registered outbound webhook.
 */
data class WebhookDto(
    @SerializedName("id") val id: String,
    @SerializedName("url") val url: String,
    @SerializedName("events") val events: List<String> = emptyList(),
    @SerializedName("isActive") val isActive: Boolean = true,
    @SerializedName("createdAt") val createdAt: String? = null
) {
    /**
     * Computed alias of isActive with no backing field, so Gson neither reads nor writes it.
     */
    val active: Boolean get() = isActive
}
