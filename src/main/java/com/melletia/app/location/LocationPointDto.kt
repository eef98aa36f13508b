/*
 * Location point returned by every LocationApi call that has a response body, for both snapshots
 * and live shares. Only latitude and longitude are non-null, the live flag marks live points, and
 * timestamps stay as raw strings.
 */
package com.melletia.app.location

import com.google.gson.annotations.SerializedName

data class LocationPointDto(
    @SerializedName("id") val id: String? = null,
    @SerializedName("user_id") val userId: String? = null,
    @SerializedName("conversation_id") val conversationId: String? = null,
    @SerializedName("latitude") val latitude: Double,
    @SerializedName("longitude") val longitude: Double,
    @SerializedName("accuracy") val accuracy: Float? = null,
    @SerializedName("label") val label: String? = null,
    @SerializedName("live") val live: Boolean = false,
    @SerializedName("expires_at") val expiresAt: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
)
