/*
 * Maps admin usage-statistics JSON onto five nested groups, each read from the Gson key named
 * beside it.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

/**
 * Each group defaults to an empty instance, so a group absent from the JSON keeps that default.
 */
data class AdminUsageStatsDto(
    @SerializedName("storage") val storage: UsageStorageDto = UsageStorageDto(),
    @SerializedName("messages") val messages: UsageMessagesDto = UsageMessagesDto(),
    @SerializedName("calls") val calls: UsageCallsDto = UsageCallsDto(),
    @SerializedName("sessions") val sessions: UsageSessionsDto = UsageSessionsDto(),
    @SerializedName("conversations") val conversations: UsageConversationsDto = UsageConversationsDto()
)
