package com.melletia.app.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Mensaje cacheado localmente.
 */
@Entity(tableName = "messages")
data class MessageEntity(
    @PrimaryKey val id: String,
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
    @ColumnInfo(name = "reactions") val reactionsJson: String?,
    val replyToId: String?,
    val mediaUrl: String?,
    val mediaType: String?,
    val mediaSize: Long?,
    val thumbnailUrl: String?,
    val expiresAt: String?,
    val viewLimit: Int? = null,       // límite de vistas
    val viewedCount: Int = 0,         // cuántas veces se ha visto
    val hmac: String? = null,
    val isE2eEncrypted: Boolean = false,
    val viewedParticipantIds: String? = null
)
