package com.melletia.app.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Mensaje en cola de salida.
 */
@Entity(tableName = "pending_messages")
data class PendingMessageEntity(
    @PrimaryKey val id: String,
    val conversationId: String,
    val content: String,
    val type: String,
    val attachmentUri: String?,
    @ColumnInfo(name = "enqueuedAt") val createdAt: String,
    val retryCount: Int = 0,
    val failed: Boolean = false
)
