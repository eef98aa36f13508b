package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

/**
 * Usage rollup: top-line counters, the daily axis and top endpoints.
 */
data class UsageDto(
    @SerializedName("period") val period: String? = null,
    @SerializedName("requests") val requests: Long = 0,
    @SerializedName("errors") val errors: Long = 0,
    @SerializedName("daily") val daily: List<UsageDailyPointDto> = emptyList(),
    @SerializedName("topEndpoints") val topEndpoints: List<TopEndpointDto> = emptyList()
)
