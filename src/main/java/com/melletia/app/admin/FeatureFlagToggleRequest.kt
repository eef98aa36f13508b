/*
 * Gson request body naming a flag key and its desired enabled state.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class FeatureFlagToggleRequest(
    @SerializedName("key") val key: String,
    @SerializedName("enabled") val enabled: Boolean
)
