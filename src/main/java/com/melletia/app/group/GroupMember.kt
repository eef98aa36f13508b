/*
 * Domain member model made from the wire row by fromDto, which turns the raw role string into a
 * GroupRole.
 */
package com.melletia.app.group

/** Group member built from a [GroupMemberDto]. */
data class GroupMember(
    val userId: String,
    val username: String,
    val displayName: String?,
    val avatarUrl: String?,
    val role: GroupRole,
    val joinedAt: String?
) {
    /**
     * Falls back to username when displayName is null, empty or only whitespace; for example, a
     * displayName of "  " yields the username.
     */
    val label: String
        get() = displayName?.takeIf { it.isNotBlank() } ?: username

    companion object {
        fun fromDto(dto: GroupMemberDto): GroupMember =
            GroupMember(
                userId = dto.userId,
                username = dto.username,
                displayName = dto.displayName,
                avatarUrl = dto.avatarUrl,
                role = GroupRole.parse(dto.role),
                joinedAt = dto.joinedAt
            )
    }
}
