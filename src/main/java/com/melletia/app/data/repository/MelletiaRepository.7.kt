package com.melletia.app.data.repository

import com.melletia.app.data.remote.api.MelletiaApi
import com.melletia.app.data.remote.dto.ContactDto
import com.melletia.app.data.remote.dto.ConversationDto
import com.melletia.app.data.remote.dto.DisappearingRequest
import com.melletia.app.db.entity.ConversationEntity
import com.melletia.app.domain.model.Contact
import com.melletia.app.domain.model.Conversation
import javax.inject.Inject
import javax.inject.Singleton

// Maps conversation and contact DTOs to database entities and domain models, resolves a
// conversation's display title and avatar for the current user, and manages disappearing messages.
@Singleton
class MelletiaRepository @Inject constructor(
    private val api: MelletiaApi,
) {
    // ─── Disappearing messages ───────────────────────────────────────────────

    suspend fun setDisappearing(conversationId: String, ttlSeconds: Long): Result<Unit> = runCatching {
        val response = api.setDisappearing(conversationId, DisappearingRequest(ttlSeconds))
        // A non-2xx status throws inside runCatching, so the caller gets a failure carrying "HTTP
        // <code>".
        check(response.isSuccessful) { "HTTP ${response.code()}" }
        // The follow-up call is best effort; its failure does not fail the update.
        if (ttlSeconds <= 0L) {
            runCatching { api.cancelDisappearing(conversationId) }
        } else {
            runCatching { api.scheduleDisappearing(conversationId) }
        }
        // Without this, the block would end with the nested Result from the if-expression and not
        // match Result<Unit>.
        Unit
    }

    suspend fun getDisappearing(conversationId: String): Result<Long> = runCatching {
        val response = api.getDisappearing(conversationId)
        check(response.isSuccessful) { "HTTP ${response.code()}" }
        // A missing body or null ttlSeconds reads as 0, the same value setDisappearing treats as
        // off.
        response.body()?.ttlSeconds ?: 0L
    }

    // ─── DTO → Entity → Domain ───────────────────────────────────────────────

    private fun ConversationDto.resolveTitle(currentUserId: String): Pair<String, String?> {
        // The first participant who is not the current user supplies the avatar even for groups,
        // where the title comes from groupName instead.
        val other = participants?.firstOrNull { it.id != currentUserId }
        val title = when {
            isGroup == true -> groupName ?: "Grupo"
            // A blank displayName falls back to username; a null isGroup counts as a one-to-one
            // chat.
            other != null -> other.displayName?.takeIf { it.isNotBlank() } ?: other.username
            else -> "Conversa"
        }
        return title to other?.avatarUrl
    }

    /**
     * Null counts become 0 and null flags become false.
     */
    fun ConversationDto.toEntity(currentUserId: String): ConversationEntity {
        val (title, avatar) = resolveTitle(currentUserId)
        return ConversationEntity(
            id = id,
            title = title,
            subtitle = lastMessagePreview,
            avatarUrl = avatar,
            isGroup = isGroup == true,
            unreadCount = unreadCount ?: 0,
            lastMessageAt = lastMessageAt,
            isArchived = isArchived == true,
            isPinned = isPinned == true,
        )
    }

    private fun ConversationEntity.toDomain() = Conversation(
        id = id, title = title, subtitle = subtitle, avatarUrl = avatarUrl,
        isGroup = isGroup, unreadCount = unreadCount, lastMessageAt = lastMessageAt,
        isArchived = isArchived, isPinned = isPinned,
    )

    /**
     * The title rules repeat resolveTitle and must stay in step with it, so stored and direct
     * mappings agree.
     */
    private fun ConversationDto.toDomain(currentUserId: String): Conversation {
        val other = participants?.firstOrNull { it.id != currentUserId }
        val title = when {
            isGroup == true -> groupName ?: "Grupo"
            other != null -> other.displayName?.takeIf { it.isNotBlank() } ?: other.username
            else -> "Conversa"
        }
        return Conversation(
            id = id,
            title = title,
            subtitle = lastMessagePreview,
            avatarUrl = other?.avatarUrl,
            isGroup = isGroup == true,
            unreadCount = unreadCount ?: 0,
            lastMessageAt = lastMessageAt,
            isArchived = isArchived == true,
            isPinned = isPinned == true,
        )
    }

    private fun ContactDto.toDomain() = Contact(
        id = id, username = username, displayName = displayName,
        avatarUrl = avatarUrl, email = email, nickname = nickname,
        isFavorite = isFavorite == true, isBlocked = isBlocked == true,
        lastSeenMs = lastSeenMs,
    )

}
