package com.melletia.app.data.remote.dto

/** mediaUrl carries the media key the message was sent with. */
data class MessageDto(
    val id: String,
    val conversationId: String,
    val senderId: String? = null,
    val content: String? = null,
    val createdAt: String? = null,
    val messageType: String? = null,
    val readAt: String? = null,
    val deliveredAt: String? = null,
    val replyToId: String? = null,
    val editedAt: String? = null,
    val mediaUrl: String? = null,
    val mediaType: String? = null,
    val mediaSize: Long? = null,
    val viewLimit: Int? = null,
    val viewedCount: Int? = null,
    val pinnedAt: String? = null,
    val isPinned: Boolean? = null,
    val reactions: List<ReactionDto>? = null,
)
