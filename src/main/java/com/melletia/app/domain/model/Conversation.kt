/*
 * Describes one conversation with its display title, unread count, last-activity time and group,
 * archived and pinned flags.
 */
package com.melletia.app.domain.model

data class Conversation(
    val id: String,
    val title: String,
    val subtitle: String?,
    val avatarUrl: String?,
    val isGroup: Boolean,
    val unreadCount: Int,
    val lastMessageAt: String?,
    val isArchived: Boolean,
    val isPinned: Boolean
)
