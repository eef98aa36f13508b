/*
 * Holds one metric's current and previous weekly counts, a delta, and an optional percentage
 * change.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class WeekOverWeekEntry(
    @SerializedName("current") val current: Long = 0,
    @SerializedName("previous") val previous: Long = 0,
    @SerializedName("delta") val delta: Long = 0,
    @SerializedName("deltaPct") val deltaPct: Double? = null
)
