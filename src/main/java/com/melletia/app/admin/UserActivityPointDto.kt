/*
 * One dated activity entry, keyed by a date string, holding counts of active users and new users.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class UserActivityPointDto(
    @SerializedName("date") val date: String = "",
    @SerializedName("activeUsers") val activeUsers: Int = 0,
    @SerializedName("newUsers") val newUsers: Int = 0
)
