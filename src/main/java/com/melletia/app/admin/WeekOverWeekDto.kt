package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

/**
 * Week-over-week comparison for each tracked metric.
 */
data class WeekOverWeekDto(
    @SerializedName("messages") val messages: WeekOverWeekEntry = WeekOverWeekEntry(),
    @SerializedName("calls") val calls: WeekOverWeekEntry = WeekOverWeekEntry(),
    @SerializedName("activeUsers") val activeUsers: WeekOverWeekEntry = WeekOverWeekEntry(),
    @SerializedName("newUsers") val newUsers: WeekOverWeekEntry = WeekOverWeekEntry(),
    @SerializedName("activeConversations") val activeConversations: WeekOverWeekEntry = WeekOverWeekEntry()
)
