/*
 * Conversation counts total and groups, mapped by Gson; both default to zero.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class UsageConversationsDto(
    @SerializedName("total") val total: Long = 0,
    @SerializedName("groups") val groups: Long = 0
)
