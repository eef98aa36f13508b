package com.melletia.app.db.entity

/** Borrador de un mensaje no enviado. */
data class DraftEntity(
    val conversationId: String,
    val content: String,
    val updatedAt: Long
)
