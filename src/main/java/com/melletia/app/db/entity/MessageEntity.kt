package com.melletia.app.db.entity

/**
 * Mensaje cacheado localmente.
 */
data class MessageEntity(
    val id: String,
    val conversationId: String,
    val senderId: String,
    val content: String,
    val createdAt: String?,
    val messageType: String,
    val readAt: String?,
    val deliveredAt: String?,
    val isEdited: Boolean,
    val editedAt: String?,
    val isPinned: Boolean,
    val reactionsJson: String?,
    val replyToId: String?,
    val mediaUrl: String?,
    val mediaType: String?,
    val mediaSize: Long?,
    val thumbnailUrl: String?,
    val expiresAt: String?,
    val viewLimit: Int? = null,       // límite de vistas
    val viewedCount: Int = 0          // cuántas veces se ha visto
)
