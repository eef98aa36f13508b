/*
 * Gson model of one device entry, mapping snake_case JSON keys such as device_name and
 * last_seen_at onto Kotlin properties.
 */
package com.melletia.app.profile

import com.google.gson.annotations.SerializedName

data class DeviceDto(
    @SerializedName("id") val id: String,
    @SerializedName("device_name") val name: String? = null,
    @SerializedName("platform") val platform: String? = null,
    @SerializedName("trusted") val trusted: Boolean = false,
    @SerializedName("last_seen_at") val lastSeenAt: String? = null,
)
