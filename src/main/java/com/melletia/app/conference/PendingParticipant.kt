/*
 * Holds a user's id, username, optional display name and avatar URL.
 */
package com.melletia.app.conference

data class PendingParticipant(
    val userId: String,
    val username: String,
    val displayName: String? = null,
    val avatarUrl: String? = null
) {
    /**
     * Uses the username when displayName is null, empty or only whitespace.
     */
    val label: String get() = if (!displayName.isNullOrBlank()) displayName else username
}
