/*
 * Represents one chat message, holding the content to show plus read, delivery, reply, edit, pin,
 * reaction and media details.
 */
package com.melletia.app.domain.model

/**
 * Every field from replyToId onward has a default, so a plain message can be built from the first
 * ten arguments alone.
 */
data class Message(
    val id: String,
    val conversationId: String,
    val senderId: String,
    val isMine: Boolean,
    val displayContent: String,
    val isEncrypted: Boolean,
    val createdAt: String?,
    val messageType: String,
    val isRead: Boolean,
    val isDelivered: Boolean,
    val replyToId: String? = null,
    val editedAt: String? = null,
    val isPinned: Boolean = false,
    val reactions: List<MessageReaction> = emptyList(),
    val mediaUrl: String? = null,
    val thumbnailUrl: String? = null,
    val mediaMimeType: String? = null,
    val mediaFileName: String? = null,
    val mediaSize: Long? = null,
    val viewLimit: Int? = null,
    val viewedCount: Int = 0,
    val pinnedAtMillis: Long? = null
)
