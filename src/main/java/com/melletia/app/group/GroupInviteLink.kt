/*
 * Holds an invite token, its URL and an optional expiry.
 */
package com.melletia.app.group

data class GroupInviteLink(
    val token: String,
    val url: String,
    val expiresAt: String?
)
