/*
 * Holds the current canary with its staleness flag, days since its update and an optional warning.
 */
package com.melletia.app.canary

import com.google.gson.annotations.SerializedName

data class CanaryResponseDto(
    @SerializedName("canary") val canary: CanaryDto? = null,
    @SerializedName("stale") val stale: Boolean = false,
    @SerializedName("daysSinceUpdate") val daysSinceUpdate: Int = 0,
    @SerializedName("warning") val warning: String? = null
)
