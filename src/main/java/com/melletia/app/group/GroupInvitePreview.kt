/*
 * Group summary tied to an invite; only name and memberCount are non-nullable.
 */
package com.melletia.app.group

data class GroupInvitePreview(
    val groupId: String?,
    val name: String,
    val description: String?,
    val avatarUrl: String?,
    val memberCount: Int,
    val ownerName: String?,
    val expiresAt: String?
)
