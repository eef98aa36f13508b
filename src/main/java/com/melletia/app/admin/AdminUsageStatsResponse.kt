/*
 * Gson wrapper for usage statistics; a missing "stats" key leaves stats null.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class AdminUsageStatsResponse(
    @SerializedName("stats") val stats: AdminUsageStatsDto? = null,
)
