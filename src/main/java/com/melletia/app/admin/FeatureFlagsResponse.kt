/*
 * Gson wrapper for a flag list under the key flags, defaulting to an empty list.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class FeatureFlagsResponse(
    @SerializedName("flags") val flags: List<FeatureFlagDto> = emptyList()
)
