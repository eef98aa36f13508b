package com.melletia.app.crypto.signal

import com.google.gson.annotations.SerializedName

/**
 * Wire-format for a Signal Protocol message.
 */
data class SignalEnvelope(
    @SerializedName("type") val type: Int,
    @SerializedName("body") val body: String
)
