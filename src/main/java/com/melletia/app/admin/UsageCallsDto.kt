/*
 * Call counters that Gson maps from the JSON keys total, totalMinutes and completed; each defaults
 * to zero.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class UsageCallsDto(
    @SerializedName("total") val total: Long = 0,
    @SerializedName("totalMinutes") val totalMinutes: Long = 0,
    @SerializedName("completed") val completed: Long = 0
)
