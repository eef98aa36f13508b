/*
 * Room row for one cached contact keyed by id; username is required while display name, avatar,
 * email, nickname and last-seen time may be null.
 */
package com.melletia.app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "contacts")
data class ContactEntity(
    @PrimaryKey val id: String,
    val username: String,
    val displayName: String?,
    val avatarUrl: String?,
    val email: String?,
    val nickname: String?,
    val isFavorite: Boolean,
    val isBlocked: Boolean,
    /** Last-seen time in epoch milliseconds, or null. */
    val lastSeenEpochMs: Long? = null,
)
