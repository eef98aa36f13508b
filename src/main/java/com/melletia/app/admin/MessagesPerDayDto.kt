/*
 * Gson model pairing a date string with its message total, both defaulted.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class MessagesPerDayDto(
    @SerializedName("date") val date: String = "",
    @SerializedName("total") val total: Long = 0
)
