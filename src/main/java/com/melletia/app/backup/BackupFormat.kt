/*
 * Defines the data shapes for two separate backups: one for Signal protocol keys, prekeys and
 * sessions, and one for conversations, messages and contacts. The classes hold no logic. Each
 * backup nests lists of small DTOs and carries its own version number and export timestamp string,
 * so the two formats can be versioned independently.
 */
package com.melletia.app.backup

/**
 * Formatos de backup: datos de Signal (claves, sesiones, prekeys) y mensajes
 */
object BackupFormat {
    /**
     * Each constant is the default for its backup's version field, so a newly built backup gets
     * the current format unless a version is passed explicitly.
     */
    const val CURRENT_SIGNAL_BACKUP_VERSION = 1
    const val CURRENT_MESSAGE_BACKUP_VERSION = 1

    /**
     * Key pairs, records and identity keys are all held as strings; nothing here defines how they
     * are encoded.
     */
    data class SignalBackup(
        val version: Int = CURRENT_SIGNAL_BACKUP_VERSION,
        val exportedAt: String,
        val registrationId: Int,
        val identityKeyPair: String,
        val preKeys: List<PreKeyDto>,
        val signedPreKeys: List<SignedPreKeyDto>,
        val sessions: List<SessionDto>,
        val trustedIdentities: List<TrustedIdentityDto>,
        // Null in backups written before these stores were exported.
        val kyberPreKeys: List<PreKeyDto>? = null,
        val senderKeys: List<SessionDto>? = null,
    )

    /**
     * Also reused for kyberPreKeys, so those entries carry just an id and a record string.
     */
    data class PreKeyDto(
        val id: Int,
        val record: String,
    )

    data class SignedPreKeyDto(
        val id: Int,
        val record: String,
    )

    /**
     * Also reused for senderKeys in SignalBackup, pairing an address string with a record.
     */
    data class SessionDto(
        val address: String,
        val record: String,
    )

    data class TrustedIdentityDto(
        val address: String,
        val identityKey: String,
    )

    /**
     * Messages sit in one flat list rather than nested under conversations; each MessageDto links
     * back through conversationId.
     */
    data class MessageBackup(
        val version: Int = CURRENT_MESSAGE_BACKUP_VERSION,
        val exportedAt: String,
        val conversations: List<ConversationDto>,
        val messages: List<MessageDto>,
        val contacts: List<ContactDto>,
    )

    data class ContactDto(
        val id: String,
        val username: String,
        val displayName: String?,
        val avatarUrl: String?,
        val email: String?,
        val nickname: String?,
        val isFavorite: Boolean,
        val isBlocked: Boolean,
    )

    data class ConversationDto(
        val id: String,
        val title: String,
        val subtitle: String?,
        val avatarUrl: String?,
        val isGroup: Boolean,
        val unreadCount: Int,
        val lastMessageAt: String?,
        val isArchived: Boolean,
        val isPinned: Boolean,
    )

    /**
     * Timestamps are nullable strings, and reactions are kept as one string rather than as
     * structured objects.
     */
    data class MessageDto(
        val id: String,
        val conversationId: String,
        val senderId: String,
        val content: String,
        val createdAt: String?,
        val messageType: String,
        val readAt: String?,
        val deliveredAt: String?,
        val isEdited: Boolean,
        val editedAt: String?,
        val isPinned: Boolean,
        val reactionsJson: String?,
        val replyToId: String?,
        val mediaUrl: String?,
        val mediaType: String?,
        val mediaSize: Long?,
        val thumbnailUrl: String?,
        val expiresAt: String?,
    )
}
