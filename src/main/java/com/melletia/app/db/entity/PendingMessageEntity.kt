package com.melletia.app.db.entity

/**
 * Mensaje en cola de salida.
 */
data class PendingMessageEntity(
    val id: String,
    val conversationId: String,
    val content: String,
    val type: String,
    val attachmentUri: String?,
    val createdAt: String,
    val retryCount: Int = 0,
    val failed: Boolean = false
)
