package com.melletia.app.domain.model

data class Contact(
    val id: String,
    val username: String,
    val displayName: String?,
    val avatarUrl: String?,
    val email: String?,
    val nickname: String?,
    val isFavorite: Boolean,
    val isBlocked: Boolean,
    val isOnline: Boolean? = null,
    /** Unix epoch ms when this user was last seen online, or null. */
    val lastSeenEpochMs: Long? = null,
    /** Unix epoch ms of the last Signal session activity with this user, or null. */
    val lastSessionAtEpochMs: Long? = null
) {
    /**
     * Blank nickname or displayName is skipped, e.g. nickname "  " falls through to displayName.
     */
    val label: String
        get() = nickname?.takeIf { it.isNotBlank() }
            ?: displayName?.takeIf { it.isNotBlank() }
            ?: username

    /**
     * Empty label gives "?"; uppercase may yield two characters, e.g. "ß" becomes "SS".
     */
    val initial: String
        get() = label.firstOrNull()?.toString()?.uppercase() ?: "?"
}
