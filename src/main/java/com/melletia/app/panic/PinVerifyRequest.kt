package com.melletia.app.panic

import com.google.gson.annotations.SerializedName

/**
 * Verify-endpoint request body.
 */
data class PinVerifyRequest(
    @SerializedName("pin")
    val pin: String
)
