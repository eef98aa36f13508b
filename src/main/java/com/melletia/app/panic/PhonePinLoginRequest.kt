/*
 * Gson body pairing a phone number with a PIN under keys phoneNumber and pin.
 */
package com.melletia.app.panic

import com.google.gson.annotations.SerializedName

data class PhonePinLoginRequest(
    @SerializedName("phoneNumber") val phoneNumber: String,
    @SerializedName("pin") val pin: String
)
