package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

/**
 * Aggregierte Call-Statistik.
 */
data class CallStatsDto(
    @SerializedName("totalCalls") val totalCalls: Long = 0L,
    @SerializedName("averageDuration") val averageDuration: Double = 0.0,
    @SerializedName("totalDuration") val totalDuration: Long = 0L,
)
