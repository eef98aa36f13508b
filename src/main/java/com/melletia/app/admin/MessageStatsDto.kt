/*
 * Gson model of message totals, a Double daily average and a peak day with its count; every field
 * has a default, with peakDay null.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class MessageStatsDto(
    @SerializedName("totalSent") val totalSent: Long = 0,
    @SerializedName("totalReceived") val totalReceived: Long = 0,
    @SerializedName("dailyAverage") val dailyAverage: Double = 0.0,
    @SerializedName("peakDay") val peakDay: String? = null,
    @SerializedName("peakCount") val peakCount: Long = 0
)
