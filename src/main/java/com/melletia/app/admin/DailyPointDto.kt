/*
 * Carries one dated count as a Long, defaulting to zero and an empty date.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class DailyPointDto(
    @SerializedName("date")  val date: String = "",
    @SerializedName("count") val count: Long   = 0
)
