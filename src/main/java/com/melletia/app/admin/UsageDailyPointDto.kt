package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

/** One entry of [UsageDto.daily]. */
data class UsageDailyPointDto(
    @SerializedName("date") val date: String = "",
    @SerializedName("count") val count: Long = 0
)
