package com.melletia.app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room cache of decrypted plaintext keyed by message id.
 */
@Entity(tableName = "decrypted_message_cache")
data class DecryptedMessageCacheEntity(
    @PrimaryKey val messageId: String,
    val plaintext: String,
    val cachedAt: Long,
)
