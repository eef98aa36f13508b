package com.melletia.app.data.repository

import android.util.Log
import com.melletia.app.crypto.signal.DecryptedMessageCache
import com.melletia.app.crypto.signal.SignalSessionManager
import com.melletia.app.data.remote.dto.CallDto
import com.melletia.app.data.remote.dto.ContactInviteLinkResponse
import com.melletia.app.data.remote.dto.ContactQrResponse
import com.melletia.app.data.remote.dto.MessageDto
import com.melletia.app.data.remote.dto.PhoneDiscoveryMatch
import com.melletia.app.data.remote.dto.SearchUserDto
import com.melletia.app.db.dao.DecryptedMessageCacheDao
import com.melletia.app.db.entity.DecryptedMessageCacheEntity
import com.melletia.app.domain.model.Call
import com.melletia.app.domain.model.CallDirection
import com.melletia.app.domain.model.CallOutcome
import com.melletia.app.domain.model.CallType
import com.melletia.app.domain.model.Contact
import com.melletia.app.domain.model.ContactRequest
import com.melletia.app.domain.model.Conversation
import com.melletia.app.domain.model.Message
import com.melletia.app.domain.model.MessageSearchResult
import com.melletia.app.domain.model.ReadReceipt
import javax.inject.Inject
import javax.inject.Singleton

/**
 * A single instance shares one DAO and one session manager across all callers.
 */
@Singleton
open class MelletiaRepository @Inject constructor(
    internal val decryptedCacheDao: DecryptedMessageCacheDao,
    private val signalSessionManager: SignalSessionManager
) {
    /**
     * Display text for messages that look encrypted comes from the persistent store first, then
     * the in-memory cache (copied into the store on a hit), and only then from a Signal decrypt.
     */
    internal suspend fun mapMessage(dto: MessageDto, currentUserId: String?): Message {
        // Null content becomes "", which never looks encrypted and is shown as an empty message.
        val rawContent = dto.content ?: ""
        // Heuristic: after leading whitespace the content starts with "{" and has either
        // "type"+"body" or "iv"+"ciphertext" keys (&& binds tighter than ||). Plain text that
        // happens to match is treated as encrypted.
        val looksEncrypted = rawContent.trimStart().startsWith("{") &&
            (rawContent.contains("\"type\"") && rawContent.contains("\"body\"") ||
                rawContent.contains("\"iv\"") && rawContent.contains("\"ciphertext\""))

        // Plaintext messages skip both caches and the session manager.
        if (!looksEncrypted) return dto.toDomainWithDisplay(currentUserId, rawContent, looksEncrypted = false)

        // Cache persistente: plaintext já decifrado anteriormente.
        val display = decryptedCacheDao.findPlaintext(dto.id)
            ?: DecryptedMessageCache.get(dto.id)?.also { plaintext ->
                decryptedCacheDao.upsert(
                    DecryptedMessageCacheEntity(
                        messageId = dto.id,
                        plaintext = plaintext,
                        cachedAt = System.currentTimeMillis()
                    )
                )
            }
            ?: run {
                // Cache miss em memória. Tenta decifrar pelo Signal Protocol.
                val sender = dto.senderId
                // Without a sender no session can be chosen, so the placeholder is returned.
                // Placeholders are never cached, so a later mapping tries again.
                if (sender != null) {
                    runCatching {
                        // Decrypted plaintext is stored because Signal message keys are
                        // single-use, so decrypting the same ciphertext again normally fails after
                        // the session has advanced.
                        val plain = signalSessionManager.decrypt(sender, rawContent)
                        // The store write sits inside runCatching, so if the upsert throws, the
                        // decrypted text is dropped and the placeholder is shown.
                        decryptedCacheDao.upsert(
                            DecryptedMessageCacheEntity(dto.id, plain, System.currentTimeMillis())
                        )
                        DecryptedMessageCache.put(dto.id, plain)
                        plain
                    }.getOrElse { t ->
                        Log.w("MelletiaRepository", "Signal decrypt falhou para msg=${dto.id}", t)
                        "🔒 Mensagem cifrada"
                    }
                } else {
                    "🔒 Mensagem cifrada"
                }
            }

        // isEncrypted stays true even when the display is the placeholder.
        return dto.toDomainWithDisplay(currentUserId, display, looksEncrypted = true)
    }

    /**
     * The unnamed arguments depend on Message's parameter order. Reordering that constructor would
     * silently shift false, emptyList() and the nulls into other fields. isFromMe is also true
     * when both senderId and currentUserId are null.
     */
    private fun MessageDto.toDomainWithDisplay(
        currentUserId: String?,
        display: String,
        looksEncrypted: Boolean
    ): Message = Message(
        id = id,
        conversationId = conversationId,
        senderId = senderId,
        isFromMe = senderId == currentUserId,
        content = display,
        isEncrypted = looksEncrypted,
        sentAt = createdAt,
        messageType = messageType ?: "text",
        isRead = readAt != null,
        isDelivered = deliveredAt != null,
        replyToId = replyToId,
        editedAt = editedAt,
        false,
        emptyList(),
        mediaUrl = mediaUrl,
        null,
        mediaType = mediaType,
        null,
        null
    )

    /**
     * With a null currentUserId the call counts as outgoing unless the backend's direction field
     * says "in".
     */
    private fun CallDto.toDomain(currentUserId: String?): Call {
        // O usuário logado pode ser tanto caller quanto callee. O campo "direction"
        // do backend tem prioridade; caller/callee serve de fallback.
        val incoming = currentUserId != null && calleeUserId == currentUserId
        // Uses the first non-blank of display name, username or id. Example: a null display name
        // and a blank username fall through to the user id, and if all are blank the result is
        // "Desconhecido".
        val peerName = (if (incoming)
            listOf(callerDisplayName, callerUsername, callerUserId)
        else
            listOf(calleeDisplayName, calleeUsername, calleeUserId)
            ).firstOrNull { !it.isNullOrBlank() } ?: "Desconhecido"
        // peerId comes from the caller/callee comparison, not from the direction field, so the two
        // can disagree. A missing id becomes "".
        val peerId = if (incoming) callerUserId.orEmpty() else calleeUserId.orEmpty()
        // Enum strings are matched case-insensitively. Unrecognised values map to UNKNOWN, both
        // "canceled" and "cancelled" map to CANCELED, and a null duration becomes 0.
        return Call(
            id = id,
            peerUserId = peerId,
            peerName = peerName,
            direction = when (direction?.lowercase()) {
                "in" -> CallDirection.INCOMING
                "out" -> CallDirection.OUTGOING
                else -> if (incoming) CallDirection.INCOMING else CallDirection.OUTGOING
            },
            callType = when (callType?.lowercase()) {
                "audio" -> CallType.AUDIO
                "video" -> CallType.VIDEO
                else -> CallType.UNKNOWN
            },
            outcome = when (outcome?.lowercase()) {
                "completed" -> CallOutcome.COMPLETED
                "missed" -> CallOutcome.MISSED
                "declined" -> CallOutcome.DECLINED
                "busy" -> CallOutcome.BUSY
                "failed" -> CallOutcome.FAILED
                "canceled", "cancelled" -> CallOutcome.CANCELED
                "blocked" -> CallOutcome.BLOCKED
                else -> CallOutcome.UNKNOWN
            },
            durationSeconds = durationSeconds ?: 0L,
            startedAt = startedAt
        )
    }

    /**
     * Each public method is open and only delegates to its *Impl counterpart, so subclasses can
     * override individual operations.
     */
    open suspend fun acceptContactRequest(requestId: String): Result<Unit> = acceptContactRequestImpl(requestId)

    open suspend fun acceptInvite(token: String): Result<Unit> = acceptInviteImpl(token)

    open suspend fun addContact(contactUserId: String): Result<Unit> = addContactImpl(contactUserId)

    open suspend fun archiveConversation(id: String) = archiveConversationImpl(id)

    open suspend fun createConversation(participantId: String): Result<String> = createConversationImpl(participantId)

    open suspend fun createInviteLink(): Result<ContactInviteLinkResponse> = createInviteLinkImpl()

    open suspend fun deleteContact(contactId: String): Result<Unit> = deleteContactImpl(contactId)

    open suspend fun deleteMessage(messageId: String, forEveryone: Boolean): Result<Unit> = deleteMessageImpl(messageId, forEveryone)

    open suspend fun editMessage(messageId: String, newContent: String): Result<Message> = editMessageImpl(messageId, newContent)

    open suspend fun forwardMessage(messageId: String, conversationIds: List<String>): Result<Int> = forwardMessageImpl(messageId, conversationIds)

    open suspend fun getCalls(): Result<List<Call>> = getCallsImpl()

    open suspend fun getContactRequests(): Result<List<ContactRequest>> = getContactRequestsImpl()

    open suspend fun getContacts(): Result<List<Contact>> = getContactsImpl()

    open suspend fun getConversations(): Result<List<Conversation>> = getConversationsImpl()

    open suspend fun getDisappearing(conversationId: String): Result<Long> = getDisappearingImpl(conversationId)

    open suspend fun getMessageReceipts(messageId: String): Result<List<ReadReceipt>> = getMessageReceiptsImpl(messageId)

    open suspend fun getMessages(conversationId: String): Result<List<Message>> = getMessagesImpl(conversationId)

    open suspend fun getMyContactQr(): Result<ContactQrResponse> = getMyContactQrImpl()

    open suspend fun getPinnedMessages(conversationId: String): Result<List<Message>> = getPinnedMessagesImpl(conversationId)

    open suspend fun markMessageRead(messageId: String): Result<Unit> = markMessageReadImpl(messageId)

    open suspend fun markMessageViewed(messageId: String): Result<Unit> = markMessageViewedImpl(messageId)

    open suspend fun phoneDiscovery(hashes: List<String>): Result<List<PhoneDiscoveryMatch>> = phoneDiscoveryImpl(hashes)

    open suspend fun pinMessage(messageId: String): Result<Unit> = pinMessageImpl(messageId)

    open suspend fun reactToMessage(messageId: String, emoji: String): Result<Unit> = reactToMessageImpl(messageId, emoji)

    open suspend fun refreshConversations(): Result<Int> = refreshConversationsImpl()

    open suspend fun rejectContactRequest(requestId: String): Result<Unit> = rejectContactRequestImpl(requestId)

    open suspend fun removeReaction(messageId: String, emoji: String): Result<Unit> = removeReactionImpl(messageId, emoji)

    open suspend fun resolvePeerUserId(conversationId: String): Result<String> = resolvePeerUserIdImpl(conversationId)

    open suspend fun scanContactQr(qrData: String): Result<Unit> = scanContactQrImpl(qrData)

    open suspend fun searchMessages(query: String, conversationId: String?): Result<List<MessageSearchResult>> = searchMessagesImpl(query, conversationId)

    open suspend fun searchUsers(query: String): Result<List<SearchUserDto>> = searchUsersImpl(query)

    open suspend fun sendMediaMessage(conversationId: String, mediaKey: String, mediaType: String, thumbnailKey: String?, caption: String?, viewLimit: Int?): Result<Message> = sendMediaMessageImpl(conversationId, mediaKey, mediaType, thumbnailKey, caption, viewLimit)

    open suspend fun sendMessage(conversationId: String, text: String, peerUserId: String?): Result<Message> = sendMessageImpl(conversationId, text, peerUserId)

    open suspend fun setContactBlocked(contactId: String, blocked: Boolean): Result<Unit> = setContactBlockedImpl(contactId, blocked)

    open suspend fun setContactFavorite(contactId: String, favorite: Boolean): Result<Unit> = setContactFavoriteImpl(contactId, favorite)

    open suspend fun setContactNickname(contactId: String, nickname: String): Result<Unit> = setContactNicknameImpl(contactId, nickname)

    open suspend fun setDisappearing(conversationId: String, ttlSeconds: Long): Result<Unit> = setDisappearingImpl(conversationId, ttlSeconds)

    open suspend fun unarchiveConversation(id: String) = unarchiveConversationImpl(id)

    open suspend fun unpinMessage(messageId: String): Result<Unit> = unpinMessageImpl(messageId)
}
