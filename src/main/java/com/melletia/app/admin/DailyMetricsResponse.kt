/*
 * Wraps the daily metrics list found under the JSON key data, empty by default.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class DailyMetricsResponse(@SerializedName("data") val data: List<DailyMetricDto> = emptyList())
