/*
 * Counters from the stats endpoint, mapped by Gson from snake_case JSON keys. Each one defaults to
 * 0.
 */
package com.melletia.app.paranoid

import com.google.gson.annotations.SerializedName

data class ParanoidStatsDto(
    @SerializedName("total_messages") val totalMessages: Int = 0,
    @SerializedName("wiped_messages") val wipedMessages: Int = 0,
    @SerializedName("screenshots_blocked") val screenshotsBlocked: Int = 0
)
