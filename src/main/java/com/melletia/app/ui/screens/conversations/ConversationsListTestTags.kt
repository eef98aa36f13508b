package com.melletia.app.ui.screens.conversations

/** Stable test tags for [ConversationsListScreen]. */
object ConversationsListTestTags {
    const val SEARCH_FIELD = "conversations_search_field"
    const val NEW_FAB = "conversations_new_fab"

    /**
     * Row and badge tags use different prefixes, so the same id never yields clashing tags:
     * "conversation_row_7" versus "conversation_unread_7".
     */
    fun rowTag(id: String) = "conversation_row_$id"
    fun unreadBadgeTag(id: String) = "conversation_unread_$id"

    /** Stable test tag for the archived conversations header. */
    const val ARCHIVED_HEADER = "conversations_archived_header"
}
