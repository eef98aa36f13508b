package com.melletia.app.panic

import com.google.gson.annotations.SerializedName

/**
 * Verify-endpoint response: the matched pin type and an optional token.
 */
data class PinVerifyResponse(
    @SerializedName("type")
    val type: String,
    @SerializedName("token")
    val token: String? = null
)
