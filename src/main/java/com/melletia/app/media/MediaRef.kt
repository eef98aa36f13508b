package com.melletia.app.media

/**
 * Reference to uploaded media.
 */
data class MediaRef(
    val key: String,
    val type: String,
    val size: Long,
    val thumbnailKey: String? = null,
    val conversationId: String,
    val mimeType: String? = null,
    val fileName: String? = null
)
