/*
 * Gson response telling whether a session exists; success is nullable, so a missing field reads as
 * null.
 */
package com.melletia.app.crypto.signal

import com.google.gson.annotations.SerializedName

data class CheckSessionResponse(
    @SerializedName("hasSession") val hasSession: Boolean,
    @SerializedName("success")   val success:    Boolean? = null
)
