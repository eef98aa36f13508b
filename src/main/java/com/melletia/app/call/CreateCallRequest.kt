/*
 * Gson request body for creating a call; conversationId defaults to null, while calleeId and
 * callType are required.
 */
package com.melletia.app.call

import com.google.gson.annotations.SerializedName

data class CreateCallRequest(
    @SerializedName("conversationId") val conversationId: String? = null,
    @SerializedName("calleeId") val calleeId: String,
    @SerializedName("callType") val callType: String
)
