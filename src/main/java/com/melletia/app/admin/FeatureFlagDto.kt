/*
 * A feature flag's key, on/off state and optional description, mapped by Gson from JSON.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class FeatureFlagDto(
    @SerializedName("key") val key: String,
    @SerializedName("enabled") val enabled: Boolean,
    @SerializedName("description") val description: String? = null
)
