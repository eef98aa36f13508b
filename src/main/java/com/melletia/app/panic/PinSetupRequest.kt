/*
 * Gson body holding one PIN, serialized under the JSON key pin.
 */
package com.melletia.app.panic

import com.google.gson.annotations.SerializedName

data class PinSetupRequest(
    @SerializedName("pin") val pin: String
)
