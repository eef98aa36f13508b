/*
 * Holds the admin/metrics response, which combines a time range, message and call breakdowns,
 * 24-hour activity counts, error and failure summaries and growth data.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor that Gson uses; a
 * key missing from the JSON keeps its default, such as 0.0 seconds or an empty list.
 */
data class AdminMetricsDto(
    @SerializedName("range") val range: MetricsRangeDto = MetricsRangeDto(),
    @SerializedName("messagesPerDay") val messagesPerDay: List<MessagesPerDayDto> = emptyList(),
    @SerializedName("callsByType") val callsByType: List<CallsByTypeDto> = emptyList(),
    @SerializedName("callsByOutcome") val callsByOutcome: List<CallsByOutcomeDto> = emptyList(),
    @SerializedName("averageCallDurationSec") val averageCallDurationSec: Double = 0.0,
    @SerializedName("activeUsers24h") val activeUsers24h: Long = 0,
    @SerializedName("activeConversations24h") val activeConversations24h: Long = 0,
    @SerializedName("errorAlerts") val errorAlerts: ErrorAlertsDto = ErrorAlertsDto(),
    @SerializedName("systemFailures24h") val systemFailures24h: SystemFailuresDto = SystemFailuresDto(),
    @SerializedName("healthGrowth") val healthGrowth: HealthGrowthDto = HealthGrowthDto(),
)
