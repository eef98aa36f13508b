/*
 * Holds group data for the app, built from a GroupDto through fromDto, which copies fields one by
 * one, including the two public flags.
 */
package com.melletia.app.group

/** App-facing group model. */
data class Group(
    val id: String,
    val name: String,
    val description: String?,
    val avatarUrl: String?,
    val ownerId: String?,
    val memberCount: Int,
    val conversationId: String?,
    val isPrivate: Boolean,
    /** Media key of the group avatar (the server's avatar_url). */
    val encryptedAvatarBlobId: String? = null,
    val publicEnabled: Boolean = false,
    val publicMuted: Boolean = false,
) {
    companion object {
        /**
         * dto.avatarUrl is copied into both avatarUrl and encryptedAvatarBlobId, so the two always
         * hold the same value for groups built here.
         */
        fun fromDto(dto: GroupDto) = Group(
            id = dto.id, name = dto.name, description = dto.description,
            avatarUrl = dto.avatarUrl, ownerId = dto.ownerId, memberCount = dto.memberCount,
            conversationId = dto.conversationId, isPrivate = dto.isPrivate,
            encryptedAvatarBlobId = dto.avatarUrl, publicEnabled = dto.publicEnabled, publicMuted = dto.publicMuted,
        )
    }
}
