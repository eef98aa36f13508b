/*
 * Carries one contact request's sender details, optional message and creation time.
 */
package com.melletia.app.domain.model

data class ContactRequest(
    val id: String,
    val senderId: String,
    val senderUsername: String,
    val senderDisplayName: String?,
    val senderAvatarUrl: String?,
    val message: String?,
    val createdAt: String?
) {
    /**
     * A null, empty or whitespace-only display name falls back to senderUsername.
     */
    val senderLabel: String
        get() = senderDisplayName?.takeIf { it.isNotBlank() } ?: senderUsername
}
