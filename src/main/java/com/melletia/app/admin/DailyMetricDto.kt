/*
 * Carries one dated metric value, tagged by a metric type string.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

/**
 * The JSON key metric_type maps to metricType.
 */
data class DailyMetricDto(
    @SerializedName("date")       val date: String = "",
    @SerializedName("metric_type") val metricType: String = "",
    @SerializedName("value")      val value: Double = 0.0
)
