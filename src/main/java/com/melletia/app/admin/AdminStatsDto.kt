/*
 * Holds admin usage totals and two per-day point series, mapped by Gson from snake_case JSON keys
 * onto camelCase properties.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

/**
 * Message, call and storage totals are Long while user counts are Int; both lists default to empty
 * rather than null.
 */
data class AdminStatsDto(
    @SerializedName("total_users")     val totalUsers:     Int  = 0,
    @SerializedName("active_users")    val activeUsers:    Int  = 0,
    @SerializedName("total_messages")  val totalMessages:  Long = 0L,
    @SerializedName("total_calls")     val totalCalls:     Long = 0L,
    @SerializedName("storage_used")    val storageUsed:    Long = 0L,
    @SerializedName("users_by_day")    val usersByDay:     List<DailyPointDto> = emptyList(),
    @SerializedName("messages_by_day") val messagesByDay:  List<DailyPointDto> = emptyList()
)
