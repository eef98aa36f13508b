/*
 * Message figures: a Long total plus Int uniqueSenders and activeDays, mapped by Gson with zero
 * defaults.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class UsageMessagesDto(
    @SerializedName("total") val total: Long = 0,
    @SerializedName("uniqueSenders") val uniqueSenders: Int = 0,
    @SerializedName("activeDays") val activeDays: Int = 0
)
