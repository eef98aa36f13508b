package com.melletia.app.panic

import com.google.gson.annotations.SerializedName

/**
 * What pins are currently enabled for a user.
 */
data class PinStatusDto(
    @SerializedName("normalSet")
    val normalEnabled: Boolean = false,
    @SerializedName("decoySet")
    val decoyEnabled: Boolean = false,
    @SerializedName("panicSet")
    val panicEnabled: Boolean = false
)
