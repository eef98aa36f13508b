package com.melletia.app.data.remote.dto

import com.google.gson.annotations.SerializedName

// ---------------------------------------------------------------------------
// Pinned messages
// ---------------------------------------------------------------------------

/**
 * Accepts either a `pinned_messages` array or a plain `messages` array.
 */
data class PinnedMessagesResponse(
    @SerializedName("pinned_messages")
    val pinnedMessages: List<MessageDto>? = null,
    val messages: List<MessageDto>? = null
) {
    /**
     * Get the items from whichever key was present, or empty list if null.
     */
    fun items(): List<MessageDto> = pinnedMessages ?: messages ?: emptyList()
}
