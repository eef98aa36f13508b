/*
 * Gson request body naming the remoteUserId whose session status is checked.
 */
package com.melletia.app.crypto.signal

import com.google.gson.annotations.SerializedName

data class CheckSessionRequest(
    @SerializedName("remoteUserId") val remoteUserId: String
)
