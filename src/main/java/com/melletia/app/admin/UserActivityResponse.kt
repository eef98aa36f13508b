package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

/** User activity response — a single top-level `data` array. */
data class UserActivityResponse(
    @SerializedName("data") val data: List<UserActivityPointDto> = emptyList()
)
