/*
 * Gson model of three funnel stage counts, each a Long defaulting to zero.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class FunnelDto(
    @SerializedName("registered") val registered: Long = 0,
    @SerializedName("loggedIn") val loggedIn: Long = 0,
    @SerializedName("firstMessage") val firstMessage: Long = 0
)
