/*
 * Reads the result list from the JSON key hits. hits() turns a missing list into an empty one, so
 * callers never handle null.
 */
package com.melletia.app.data.remote.dto

import com.google.gson.annotations.SerializedName

data class MessageSearchResponse(@SerializedName("hits") val results: List<Hit>? = null) {
    data class Hit(
        val message: MessageDto,
        val conversationId: String? = null,
        val conversationTitle: String? = null,
    )

    fun hits(): List<Hit> = results ?: emptyList()
}
