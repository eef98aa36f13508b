/*
 * Holds one session count for a date, which stays an unparsed JSON string.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class SessionPointDto(
    @SerializedName("date") val date: String = "",
    @SerializedName("sessions") val sessions: Int = 0,
)
