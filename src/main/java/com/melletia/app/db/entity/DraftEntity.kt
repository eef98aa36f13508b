package com.melletia.app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Borrador de un mensaje no enviado. */
@Entity(tableName = "drafts")
data class DraftEntity(
    @PrimaryKey val conversationId: String,
    val content: String,
    val updatedAt: Long
)
