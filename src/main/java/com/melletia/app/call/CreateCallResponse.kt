/*
 * Wraps the parsed call; callId and status fall back to an empty string when call or that field is
 * null.
 */
package com.melletia.app.call

import com.google.gson.annotations.SerializedName

data class CreateCallResponse(
    @SerializedName("call") val call: CreateCallData?
) {
    val callId: String get() = call?.id ?: ""
    val status: String get() = call?.status ?: ""
}
