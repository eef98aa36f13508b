package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

/**
 * The window admin/metrics covers: the days asked for and the ISO date it starts at.
 */
data class MetricsRangeDto(
    @SerializedName("days") val days: Int = 0,
    @SerializedName("since") val since: String = "",
)
