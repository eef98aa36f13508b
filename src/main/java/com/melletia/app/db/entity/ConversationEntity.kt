/*
 * Room row for one conversation keyed by id; lastMessageAt is text, so ConversationDao orders it
 * by string comparison.
 */
package com.melletia.app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "conversations")
data class ConversationEntity(
    @PrimaryKey val id: String,
    val title: String,
    val subtitle: String?,
    val avatarUrl: String?,
    val isGroup: Boolean,
    val unreadCount: Int,
    val lastMessageAt: String?,
    val isArchived: Boolean,
    val isPinned: Boolean,
    val groupId: String? = null,
)
