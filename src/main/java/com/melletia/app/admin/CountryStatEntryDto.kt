package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

/**
 * Aggregat je Land (User, Nachrichten, Calls, Aktive).
 */
data class CountryStatEntryDto(
    @SerializedName("country") val country: String = "",
    @SerializedName("users") val users: Int = 0,
    @SerializedName("messages") val messages: Int = 0,
    @SerializedName("calls") val calls: Int = 0,
    @SerializedName("active") val active: Int = 0,
)
