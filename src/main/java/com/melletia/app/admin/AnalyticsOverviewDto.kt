/*
 * Gson-mapped summary of analytics counts and a seven-day retention figure, with each JSON key
 * named explicitly.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to zero, so the class can be built with no arguments.
 */
data class AnalyticsOverviewDto(
    @SerializedName("dau") val dau: Int = 0,
    @SerializedName("mau") val mau: Int = 0,
    @SerializedName("totalUsers") val totalUsers: Int = 0,
    @SerializedName("activeSessions") val activeSessions: Int = 0,
    @SerializedName("messagesSentToday") val messagesSentToday: Long = 0,
    @SerializedName("callsMadeToday") val callsMadeToday: Long = 0,
    @SerializedName("retentionLast7Days") val retentionLast7Days: Double = 0.0
)
