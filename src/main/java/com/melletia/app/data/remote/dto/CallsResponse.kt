/*
 * List of CallDto records plus an optional cursor read from JSON key next_cursor.
 */
package com.melletia.app.data.remote.dto

import com.google.gson.annotations.SerializedName

data class CallsResponse(
    val calls: List<CallDto>,
    @SerializedName("next_cursor")
    val nextCursor: String? = null,
)
