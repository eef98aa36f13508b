package com.melletia.app.data.remote.dto

/** A text message needs only content; a media message names its uploaded key. */
data class SendMessageRequest(
    val content: String,
    val messageType: String? = null,
    val mediaKey: String? = null,
    val mediaType: String? = null,
    val thumbnailKey: String? = null,
    val viewLimit: Int? = null,
    val replyToId: String? = null,
    val forwardedFrom: String? = null,
)
