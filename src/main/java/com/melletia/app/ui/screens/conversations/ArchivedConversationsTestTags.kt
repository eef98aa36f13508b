/*
 * Holds fixed test tag strings and builds a row tag per id.
 */
package com.melletia.app.ui.screens.conversations

/** Stable test tags for [ArchivedConversationsScreen]. */
object ArchivedConversationsTestTags {
    const val EMPTY_STATE = "archived_empty_state"
    const val BACK_BUTTON = "archived_back_button"

    /**
     * Appends the id unchanged.
     */
    fun rowTag(id: String) = "archived_row_$id"
}
