/*
 * Connects the app to the remote chat API, the local Room tables and the Signal session manager.
 * Most methods make one API call, turn an unsuccessful HTTP status into a failed Result, and map
 * the DTOs to domain models. Conversation lists are also written to Room, so the observe flows
 * emit them. Outgoing text and captions go through seal and then keepPlaintext; incoming messages
 * go through mapMessage, which reads that plaintext back or decrypts it. The user id in
 * SecurePreferences decides which side of a conversation, message or call counts as the current
 * user's.
 */
package com.melletia.app.data.repository

import android.net.Uri
import android.util.Log
import com.melletia.app.crypto.signal.DecryptedMessageCache
import com.melletia.app.crypto.signal.SignalSessionManager
import com.melletia.app.data.local.SecurePreferences
import com.melletia.app.data.remote.api.MelletiaApi
import com.melletia.app.data.remote.dto.AddContactRequest
import com.melletia.app.data.remote.dto.CallDto
import com.melletia.app.data.remote.dto.ContactBlockRequest
import com.melletia.app.data.remote.dto.ContactDto
import com.melletia.app.data.remote.dto.ContactFavoriteRequest
import com.melletia.app.data.remote.dto.ContactInviteAcceptRequest
import com.melletia.app.data.remote.dto.ContactInviteLinkResponse
import com.melletia.app.data.remote.dto.ContactNicknameRequest
import com.melletia.app.data.remote.dto.ContactQrResponse
import com.melletia.app.data.remote.dto.ContactQrScanRequest
import com.melletia.app.data.remote.dto.ContactRequestDto
import com.melletia.app.data.remote.dto.ConversationDto
import com.melletia.app.data.remote.dto.CreateConversationRequest
import com.melletia.app.data.remote.dto.DisappearingRequest
import com.melletia.app.data.remote.dto.EditMessageRequest
import com.melletia.app.data.remote.dto.ForwardMessageRequest
import com.melletia.app.data.remote.dto.MessageDto
import com.melletia.app.data.remote.dto.PhoneDiscoveryMatch
import com.melletia.app.data.remote.dto.PhoneDiscoveryRequest
import com.melletia.app.data.remote.dto.ReactionRequest
import com.melletia.app.data.remote.dto.SearchUserDto
import com.melletia.app.data.remote.dto.SendMessageRequest
import com.melletia.app.db.dao.ContactDao
import com.melletia.app.db.dao.ConversationDao
import com.melletia.app.db.dao.DecryptedMessageCacheDao
import com.melletia.app.db.dao.MessageDao
import com.melletia.app.db.entity.ConversationEntity
import com.melletia.app.db.entity.DecryptedMessageCacheEntity
import com.melletia.app.db.entity.MessageEntity
import com.melletia.app.domain.model.Call
import com.melletia.app.domain.model.CallDirection
import com.melletia.app.domain.model.CallOutcome
import com.melletia.app.domain.model.CallType
import com.melletia.app.domain.model.Contact
import com.melletia.app.domain.model.ContactRequest
import com.melletia.app.domain.model.Conversation
import com.melletia.app.domain.model.Message
import com.melletia.app.domain.model.MessageReaction
import com.melletia.app.domain.model.MessageSearchResult
import com.melletia.app.domain.model.ReadReceipt
import com.melletia.app.media.MediaRef
import com.melletia.app.media.MediaRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * One shared instance per injector; every method reports errors through Result instead of
 * throwing. A single instance shares one DAO and one session manager across all callers.
 */
@Singleton
open class MelletiaRepository @Inject constructor(
    private val api: MelletiaApi,
    private val securePreferences: SecurePreferences,
    private val conversationDao: ConversationDao,
    private val decryptedCacheDao: DecryptedMessageCacheDao,
    private val contactDao: ContactDao,
    private val signalSessionManager: SignalSessionManager,
    private val messageDao: MessageDao,
    private val mediaRepository: MediaRepository,
) {
    // ── Local-first conversations ────────────────────────────────────────────

    /** Cache-first observable: emits whatever's in Room, then any update
     *  written by [refreshConversations]. */
    open fun observeConversations(): Flow<List<Conversation>> =
        conversationDao.observeAll().map { list -> list.map { it.toDomain() } }

    /** Pull fresh conversations from the API, upsert into Room, let the Flow emit. */
    open suspend fun refreshConversations(): Result<Int> = runCatching {
        // Each call counts the rows written. The Flow from observeConversations then picks up the
        // change from Room, not from this return value.
        val resp = api.listConversations()
        // An unsuccessful status throws IllegalStateException("HTTP <code>"), which runCatching
        // turns into a failed Result. A successful response with no body counts as an empty list.
        if (!resp.isSuccessful) error("HTTP ${resp.code()}")
        val me = securePreferences.userId
        val envelopes = resp.body()?.conversations ?: emptyList()
        // Titles and avatars are resolved against the signed-in user's id. If that id is null, the
        // first participant with a non-null id is taken as the other side.
        val rows = envelopes.map { it.toEntity(me) }
        conversationDao.upsertAll(rows)
        rows.size
    }

    // ── Archive ──────────────────────────────────────────────────────────────

    open fun observeArchivedConversations(): Flow<List<Conversation>> =
        conversationDao.observeArchived().map { it.map { e -> e.toDomain() } }

    /** Live count of archived conversations. */
    open fun observeArchivedCount(): Flow<Int> = conversationDao.observeArchivedCount()

    /**
     * The local row changes at once; the server then keeps the flag for this account, so a later
     * refresh returns the same state. A failed call is not retried.
     */
    open suspend fun archiveConversation(id: String) {
        // The local flag is set before the network call, so observeArchivedConversations and
        // observeArchivedCount update at once. runCatching discards an API exception, and the
        // response status is never checked, so the caller sees no failure.
        conversationDao.setArchived(id, true)
        runCatching { api.archiveConversation(id) }
    }

    open suspend fun unarchiveConversation(id: String) {
        // Mirrors archiveConversation with the flag cleared.
        conversationDao.setArchived(id, false)
        runCatching { api.unarchiveConversation(id) }
    }

    // ── Conversations ────────────────────────────────────────────────────────

    open suspend fun getConversations(): Result<List<Conversation>> = runCatching {
        val resp = api.listConversations()
        if (!resp.isSuccessful) error("HTTP ${resp.code()}")
        val me = securePreferences.userId
        val envelopes = resp.body()?.conversations ?: emptyList()
        // Persist the rows not held, then return the domain models.
        conversationDao.insertAll(envelopes.map { it.toEntity(me) })
        // The returned models are built straight from the DTOs, not read back from Room.
        envelopes.map { it.toDomain(me) }
    }

    // ── Peer lookup ──────────────────────────────────────────────────────────

    /**
     * Resolves the peer's user id in a conversation: fetches the conversation
     * list and returns the first participant that isn't the current user, or
     * null if the conversation or such a participant isn't found.
     */
    open suspend fun resolvePeerUserId(conversationId: String): Result<String?> = runCatching {
        // Each lookup downloads the whole conversation list. seal may call it for every 1:1 send,
        // and forwardMessage calls it once per target. Example: participants [me, u2, u3] give u2;
        // a conversation holding only me gives null.
        val resp = api.listConversations()
        if (!resp.isSuccessful) error("HTTP ${resp.code()}")
        val me = securePreferences.userId
        val conversation = resp.body()?.conversations
            ?.firstOrNull { it.id == conversationId }
        conversation?.participants?.firstOrNull { it.id != me }?.id
    }

    // ── Contacts ─────────────────────────────────────────────────────────────

    open suspend fun getContacts(): Result<List<Contact>> = runCatching {
        // Unlike the conversation methods, contacts are only mapped and returned here; nothing is
        // written to contactDao.
        val resp = api.listContacts()
        if (!resp.isSuccessful) error("HTTP ${resp.code()}")
        (resp.body()?.contacts ?: emptyList()).map { it.toDomain() }
    }

    // Suspending calls to the remote API that report each outcome as a Result,
    // covering contact search, phone discovery, adding, deleting, favoriting,
    // blocking, nicknaming, and QR code handling.
    open suspend fun searchUsers(query: String): Result<List<SearchUserDto>> = runCatching {
        val response = api.searchUsers(query)
        if (!response.isSuccessful) {
            error("HTTP " + response.code())
        }
        // A successful response without a body yields an empty list rather than a failure.
        response.body()?.users ?: emptyList()
    }

    open suspend fun addContact(identifier: String): Result<Unit> = runCatching {
        // Any response body is ignored; only the status decides the Result.
        val response = api.addContact(AddContactRequest(identifier))
        if (!response.isSuccessful) {
            error("HTTP " + response.code())
        }
    }

    open suspend fun phoneDiscovery(phones: List<String>): Result<List<PhoneDiscoveryMatch>> = runCatching {
        // The phone strings are sent exactly as the caller gives them, with no normalising here.
        val response = api.phoneDiscovery(PhoneDiscoveryRequest(phones))
        if (!response.isSuccessful) {
            error("HTTP " + response.code())
        }
        response.body()?.matches ?: emptyList()
    }

    open suspend fun deleteContact(contactId: String): Result<Unit> = runCatching {
        val response = api.deleteContact(contactId)
        if (!response.isSuccessful) {
            error("HTTP " + response.code())
        }
    }

    open suspend fun setContactFavorite(contactId: String, favorite: Boolean): Result<Unit> = runCatching {
        val response = api.setContactFavorite(contactId, ContactFavoriteRequest(favorite))
        if (!response.isSuccessful) {
            error("HTTP " + response.code())
        }
    }

    open suspend fun setContactBlocked(contactId: String, blocked: Boolean): Result<Unit> = runCatching {
        val response = api.setContactBlocked(contactId, ContactBlockRequest(blocked))
        if (!response.isSuccessful) {
            error("HTTP " + response.code())
        }
    }

    open suspend fun setContactNickname(contactId: String, nickname: String?): Result<Unit> = runCatching {
        // Example: "  Ana " is sent as "Ana", while null, "" and "   " are all sent as a null
        // nickname.
        val trimmed = nickname?.trim()?.takeIf { it.isNotEmpty() }
        val response = api.setContactNickname(contactId, ContactNicknameRequest(nickname = trimmed))
        if (!response.isSuccessful) {
            error("HTTP " + response.code())
        }
    }

    open suspend fun getMyContactQr(): Result<ContactQrResponse> = runCatching {
        val response = api.getMyContactQr()
        if (!response.isSuccessful) {
            error("HTTP " + response.code())
        }
        // Unlike the list methods, a missing body here is a failure, because the caller needs the
        // QR payload.
        response.body() ?: error("Resposta vazia do servidor")
    }

    open suspend fun scanContactQr(code: String): Result<Unit> = runCatching {
        val response = api.scanContactQr(ContactQrScanRequest(code))
        if (!response.isSuccessful) {
            error("HTTP " + response.code())
        }
    }

    /** Pede ao servidor um novo link de convite de contacto. */
    open suspend fun createInviteLink(): Result<ContactInviteLinkResponse> =
        runCatching {
            val resp = api.createInviteLink()
            if (!resp.isSuccessful) error("HTTP ${resp.code()}")

            // A successful status with no body fails with the server-empty message, as
            // getMyContactQr does.
            resp.body() ?: error("Resposta vazia do servidor")
        }

    /** Aceita um convite de contacto a partir do código. */
    open suspend fun acceptInvite(inviteCode: String): Result<Unit> =
        runCatching {
            val resp = api.acceptInvite(ContactInviteAcceptRequest(inviteCode))
            if (!resp.isSuccessful) error("HTTP ${resp.code()}")
        }

    // ── Contact Requests ────────────────────────────────────────────────────

    /** Lista os pedidos de contacto recebidos pelo user atual */
    open suspend fun getContactRequests(): Result<List<ContactRequest>> = runCatching {
        val resp = api.listContactRequests()
        if (!resp.isSuccessful) error("HTTP ${resp.code()}")
        (resp.body()?.requests ?: emptyList()).map { it.toDomain() }
    }

    /** Aceita um contact request. */
    open suspend fun acceptContactRequest(requestId: String): Result<Unit> = runCatching {
        val resp = api.acceptContactRequest(requestId)
        if (!resp.isSuccessful) error("HTTP ${resp.code()}")
    }

    /** Rejeita um contact request. */
    open suspend fun rejectContactRequest(requestId: String): Result<Unit> = runCatching {
        val resp = api.rejectContactRequest(requestId)
        if (!resp.isSuccessful) error("HTTP ${resp.code()}")
    }

    // ── Calls ────────────────────────────────────────────────────────────────

    open suspend fun getCalls(): Result<List<Call>> = runCatching {
        val resp = api.listCalls()
        if (!resp.isSuccessful) error("HTTP ${resp.code()}")
        val meId = securePreferences.userId
        resp.body()?.calls?.map { it.toDomain(meId) } ?: emptyList()
    }

    // ── Messages ─────────────────────────────────────────────────────────────

    open suspend fun getMessages(conversationId: String): Result<List<Message>> = runCatching {
        val resp = api.listMessages(conversationId)
        if (!resp.isSuccessful) error("HTTP ${resp.code()}")
        val meId = securePreferences.userId
        // Messages are mapped one after another, and each may query the cache DAO or run a Signal
        // decrypt, so long lists cost one lookup per encrypted message.
        resp.body()?.messages?.map { mapMessage(it, meId) } ?: emptyList()
    }

    // ── Mappers ──────────────────────────────────────────────────────────────

    private fun ContactRequestDto.toDomain() = ContactRequest(
        id = id,
        senderId = senderId,
        senderUsername = senderUsername,
        senderDisplayName = senderDisplayName,
        senderAvatarUrl = senderAvatarUrl,
        message = message,
        createdAt = createdAt,
    )

    // -------------------------------------------------------------------------
    // Messages
    // -------------------------------------------------------------------------

    open suspend fun sendMessage(
        conversationId: String,
        content: String,
        peerUserId: String? = null,
        replyToId: String? = null,
        forwardedFrom: String? = null,
    ): Result<Message> = runCatching {
        // seal runs before the request is built. If it throws (unknown recipient, session or
        // encryption failure), nothing is sent and the Result fails.
        val response = api.sendMessage(conversationId, SendMessageRequest(seal(conversationId, content, peerUserId), replyToId = replyToId, forwardedFrom = forwardedFrom))
        if (!response.isSuccessful) error("HTTP ${response.code()}")
        val meId = securePreferences.userId
        // A successful status with no message in the body counts as a failure.
        val dto = response.body()?.message ?: error("Resposta vazia do servidor")
        // The server only stores ciphertext, so keep the plaintext locally
        keepPlaintext(dto.id, content)
        // The returned message goes through mapMessage, which finds the plaintext just cached
        // instead of decrypting the echoed ciphertext.
        mapMessage(dto, meId)
    }

    /** Keeps a message's plaintext on this device (both caches); a cache failure is ignored. */
    private suspend fun keepPlaintext(messageId: String, plaintext: String) = runCatching {
        // The Room row is written first. If that upsert throws, the in-memory put is skipped too,
        // and runCatching discards the error, so the send still succeeds.
        decryptedCacheDao.upsert(DecryptedMessageCacheEntity(messageId, plaintext, System.currentTimeMillis()))
        DecryptedMessageCache.put(messageId, plaintext)
    }

    /**
     * Returns the string placed in the request body. The branch is chosen from the locally stored
     * conversation row, so a conversation missing from Room takes the 1:1 path.
     */
    private suspend fun seal(conversationId: String, content: String, peerUserId: String?): String {
        // A 1:1 message leaves encrypted for the peer's device (Signal), a group message with the group's
        // sender key; the server only relays the ciphertext
        val conversation = conversationDao.findById(conversationId)
        // groupId is checked before isGroup, so any conversation with a groupId is sealed with
        // that group's key whatever its isGroup flag says.
        if (conversation?.groupId != null) return signalSessionManager.encryptGroup(conversation.groupId, content)
        if (conversation?.isGroup == true) return content
        // Peer order: the caller's peerUserId, then a network lookup. A lookup failure is rethrown
        // by getOrThrow; a lookup that finds no other participant raises the unknown-recipient
        // error.
        val peer = peerUserId ?: resolvePeerUserId(conversationId).getOrThrow() ?: error("Destinatário desconhecido")
        // ensureSession runs before encrypt, so a peer with no stored session gets one before the
        // content is encrypted.
        return signalSessionManager.run { ensureSession(peer); encrypt(peer, content) }
    }

    open suspend fun sendMediaMessage(
        conversationId: String,
        mediaKey: String,
        mediaType: String,
        thumbnailKey: String? = null,
        caption: String = "",
        viewLimit: Int? = null,
        forwardedFrom: String? = null,
    ): Result<Message> = runCatching {
        // An empty caption is sent as is, without sealing. A non-empty one is sealed with no peer
        // given, so a 1:1 conversation resolves its peer over the network.
        val sealedCaption = if (caption.isEmpty()) caption else seal(conversationId, caption, null)
        val request = SendMessageRequest(sealedCaption, mediaType, mediaKey, mediaType, thumbnailKey, viewLimit, forwardedFrom = forwardedFrom)
        val response = api.sendMessage(conversationId, request)
        if (!response.isSuccessful) error("HTTP ${response.code()}")
        val meId = securePreferences.userId
        val dto = response.body()?.message ?: error("Resposta vazia do servidor")
        // Only a non-empty caption is kept; a bare media message has no plaintext to remember.
        if (caption.isNotEmpty()) {
            // Keep the plaintext caption locally
            keepPlaintext(dto.id, caption)
        }
        mapMessage(dto, meId)
    }

    open suspend fun resetSignalSession(userId: String): Result<Unit> = runCatching {
        // Only the local Signal state is touched; no API call is made.
        signalSessionManager.resetSession(userId)
    }

    open suspend fun markMessageViewed(messageId: String): Result<Unit> = runCatching {
        val response = api.markMessageViewed(messageId)
        if (!response.isSuccessful) error("HTTP ${response.code()}")
    }

    // -------------------------------------------------------------------------
    // Conversations
    // -------------------------------------------------------------------------

    open suspend fun createConversation(userId: String): Result<String> = runCatching {
        // The request names a single other user, and only the new conversation's id is returned.
        // It is not written to Room here.
        val response = api.createConversation(CreateConversationRequest(listOf(userId)))
        if (!response.isSuccessful) error("HTTP ${response.code()}")
        response.body()?.conversation?.id ?: error("Resposta inválida")
    }

    open suspend fun reactToMessage(messageId: String, emoji: String): Result<Unit> = runCatching {
        val response = api.addReaction(messageId, ReactionRequest(emoji))
        // check throws the same IllegalStateException as error does, so these methods fail the
        // same way as the earlier ones.
        check(response.isSuccessful) { "HTTP ${response.code()}" }
    }

    open suspend fun removeReaction(messageId: String, emoji: String): Result<Unit> = runCatching {
        val response = api.removeReaction(messageId, emoji)
        check(response.isSuccessful) { "HTTP ${response.code()}" }
    }

    /** The new text is sealed as a send is, and kept here in clear as a send's is. */
    open suspend fun editMessage(messageId: String, newContent: String, conversationId: String, peerUserId: String?): Result<Message> = runCatching {
        // Both conversationId and peerUserId are needed so the new text is sealed the same way
        // sendMessage seals it.
        val response = api.editMessage(messageId, EditMessageRequest(seal(conversationId, newContent, peerUserId)))
        check(response.isSuccessful) { "HTTP ${response.code()}" }
        val dto = response.body()?.message ?: error("Resposta vazia do servidor")
        // The plaintext is stored under the id the server returns, which replaces any earlier
        // cached text for that message.
        keepPlaintext(dto.id, newContent)
        mapMessage(dto, securePreferences.userId)
    }

    open suspend fun deleteMessage(messageId: String, forEveryone: Boolean = false): Result<Unit> = runCatching {
        // forEveryone is passed to the server unchanged; nothing local is deleted here.
        val response = api.deleteMessage(messageId, forEveryone)
        check(response.isSuccessful) { "HTTP ${response.code()}" }
    }

    open suspend fun pinMessage(messageId: String): Result<Unit> = runCatching {
        val response = api.pinMessage(messageId)
        check(response.isSuccessful) { "HTTP ${response.code()}" }
    }

    open suspend fun unpinMessage(messageId: String): Result<Unit> = runCatching {
        val response = api.unpinMessage(messageId)
        check(response.isSuccessful) { "HTTP ${response.code()}" }
    }

    /**
     * Pinned messages pass through mapMessage, so their text is decrypted or read from the caches
     * like any listed message.
     */
    open suspend fun getPinnedMessages(conversationId: String): Result<List<Message>> = runCatching {
        val response = api.listPinned(conversationId)
        check(response.isSuccessful) { "HTTP ${response.code()}" }
        val meId = securePreferences.userId
        // A missing body is treated as no pinned messages
        (response.body()?.items() ?: emptyList()).map { mapMessage(it, meId) }
    }

    open suspend fun forwardMessage(messageId: String, conversationIds: List<String>): Result<Int> = runCatching {
        // The stored ciphertext was sealed for the original peer: a text held here in clear is sent
        // anew to each target, sealed for it as a send is; a file, encrypted with the source
        // conversation's key, is decrypted here and uploaded anew with each target's key
        val media = messageDao.findById(messageId)?.takeIf { it.mediaUrl != null }
        // The media path is taken only when the message exists in the local message table and has
        // a mediaUrl.
        if (media != null) {
            // The file is downloaded once and reused for every target conversation.
            val file = mediaRepository.downloadToCache(MediaRef(media.mediaUrl!!, media.messageType, media.mediaSize ?: 0L, conversationId = media.conversationId))
            // A failure at any target stops the loop through getOrThrow. Sends already made stay
            // sent, and the whole Result fails.
            return@runCatching conversationIds.map {
                val key = mediaRepository.uploadMedia(Uri.fromFile(file), media.messageType, it).key
                sendMediaMessage(it, key, media.messageType, caption = media.content, viewLimit = media.viewLimit, forwardedFrom = messageId).getOrThrow()
            }.size
        }
        // The persistent cache is checked before the in-memory one, the same order mapMessage
        // uses.
        val plain = decryptedCacheDao.findPlaintext(messageId) ?: DecryptedMessageCache.get(messageId)
        // getOrNull means a failed lookup passes a null peer, and seal then tries the lookup again
        // before giving up.
        if (plain != null) return@runCatching conversationIds.map { sendMessage(it, plain, resolvePeerUserId(it).getOrNull(), forwardedFrom = messageId).getOrThrow() }.size
        // Used only when there is no local media row and no kept plaintext, so the server copies
        // the stored message itself.
        val response = api.forwardMessage(ForwardMessageRequest(messageId, conversationIds))
        check(response.isSuccessful) { "HTTP ${response.code()}" }
        // Prefer the server's count, then the returned messages, then the number of targets
        response.body()?.forwarded
            ?: response.body()?.messages?.size
            ?: conversationIds.size
    }

    open suspend fun searchMessages(
        query: String,
        conversationId: String? = null
    ): Result<List<MessageSearchResult>> = runCatching {
        // The server query runs first, and its failure fails the whole search even though local
        // matches exist.
        val response = api.searchMessages(query, conversationId)
        check(response.isSuccessful) { "HTTP ${response.code()}" }
        val meId = securePreferences.userId
        // The server holds end-to-end messages as ciphertext, so those are found in the text this
        // device shows for them; a message both find is listed once.
        val local = messageDao.search(query, conversationId).map { e ->
            MessageSearchResult(e.toDomain(meId), e.conversationId, conversationDao.findById(e.conversationId)?.title)
        }
        (local + (response.body()?.hits() ?: emptyList()).map { hit ->
            val message = mapMessage(hit.message, meId)
            // The hit's own conversationId wins, falling back to the one inside the message DTO.
            MessageSearchResult(
                message,
                hit.conversationId ?: hit.message.conversationId,
                hit.conversationTitle
            )
        }).distinctBy { it.message.id }
    }

    open suspend fun markMessageRead(messageId: String): Result<Unit> = runCatching {
        val response = api.markRead(messageId)
        check(response.isSuccessful) { "HTTP ${response.code()}" }
        // The explicit Unit keeps the lambda's result type as Unit for Result<Unit>.
        Unit
    }

    open suspend fun getMessageReceipts(messageId: String): Result<List<ReadReceipt>> = runCatching {
        val response = api.getReceipts(messageId)
        check(response.isSuccessful) { "HTTP ${response.code()}" }
        (response.body()?.receipts ?: emptyList()).map { dto ->
            val contact = contactDao.findById(dto.userId)
            // The reader's name comes only from the local contacts table, displayName before
            // username, and is null for someone not stored there.
            ReadReceipt(
                dto.userId,
                contact?.displayName ?: contact?.username,
                dto.deliveredAt,
                dto.readAt
            )
        }
    }

    // Maps conversation and contact DTOs to database entities and domain models, resolves a
    // conversation's display title and avatar for the current user, and manages disappearing messages.
    // ─── Disappearing messages ───────────────────────────────────────────────

    open suspend fun setDisappearing(conversationId: String, ttlSeconds: Long): Result<Unit> = runCatching {
        // The server update must succeed before the follow-up scheduling call is tried.
        val response = api.setDisappearing(conversationId, DisappearingRequest(ttlSeconds))
        check(response.isSuccessful) { "HTTP ${response.code()}" }
        // The follow-up call is best effort; its failure does not fail the update.
        if (ttlSeconds <= 0L) {
            // Any ttl of zero or below counts as turning the timer off. Example: 0 or -1 both
            // cancel.
            runCatching { api.cancelDisappearing(conversationId) }
        } else {
            // A positive ttl, e.g. 3600, asks the server to schedule deletion for the
            // conversation.
            runCatching { api.scheduleDisappearing(conversationId) }
        }
        Unit
    }

    open suspend fun getDisappearing(conversationId: String): Result<Long> = runCatching {
        val response = api.getDisappearing(conversationId)
        check(response.isSuccessful) { "HTTP ${response.code()}" }
        // A missing body or ttl reads as 0, the same value setDisappearing treats as off.
        response.body()?.ttlSeconds ?: 0L
    }

    // ─── DTO → Entity → Domain ───────────────────────────────────────────────

    private fun ConversationDto.resolveTitle(currentUserId: String?): Pair<String, String?> {
        // The first participant that is not the current user is taken as the other side, even in a
        // group.
        val other = participants?.firstOrNull { it.id != currentUserId }
        // Example: a group with no groupName becomes "Grupo". A 1:1 peer with displayName " "
        // falls back to its username.
        val title = when {
            isGroup == true -> groupName ?: "Grupo"
            other != null -> other.displayName?.takeIf { it.isNotBlank() } ?: other.username
            else -> "Conversa"
        }
        // The avatar comes from that other participant whenever one exists, groups included.
        return title to other?.avatarUrl
    }

    fun ConversationDto.toEntity(currentUserId: String?): ConversationEntity {
        val (title, avatar) = resolveTitle(currentUserId)
        // A null flag becomes false and a null unread count becomes 0, so the entity never holds
        // nulls for these.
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
            groupId = groupId,
        )
    }

    /**
     * groupId stays in the entity only; the domain Conversation has no field for it.
     */
    internal fun ConversationEntity.toDomain() = Conversation(
        id = id, title = title, subtitle = subtitle, avatarUrl = avatarUrl,
        isGroup = isGroup, unreadCount = unreadCount, lastMessageAt = lastMessageAt,
        isArchived = isArchived, isPinned = isPinned,
    )

    /** A kept message as shown (its content is the text the chat displays). */
    private fun MessageEntity.toDomain(currentUserId: String?) = Message(
        id, conversationId, senderId, senderId == currentUserId, content, isE2eEncrypted, createdAt, messageType,
        readAt != null, deliveredAt != null, replyToId, editedAt, isPinned, mediaUrl = mediaUrl,
        thumbnailUrl = thumbnailUrl, mediaMimeType = mediaType, mediaSize = mediaSize, viewLimit = viewLimit, viewedCount = viewedCount,
    )

    /**
     * Repeats resolveTitle's title and avatar rules, so a change to one must be made in the other
     * too.
     */
    private fun ConversationDto.toDomain(currentUserId: String?): Conversation {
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

    /**
     * lastSeenMs is copied as is into lastSeenEpochMs, and null flags become false.
     */
    private fun ContactDto.toDomain() = Contact(
        id = id, username = username, displayName = displayName,
        avatarUrl = avatarUrl, email = email, nickname = nickname,
        isFavorite = isFavorite == true, isBlocked = isBlocked == true,
        lastSeenEpochMs = lastSeenMs,
    )

    /**
     * Chooses the text to display. The persistent cache is tried first, then the in-memory cache
     * (copying a hit into Room), then Signal decryption, which writes both caches.
     */
    internal suspend fun mapMessage(dto: MessageDto, currentUserId: String?): Message {
        val rawContent = dto.content ?: ""
        // Example: {"type":1,"body":"…"} or {"iv":"…","ciphertext":"…"} counts as encrypted, while
        // "hello" or a JSON object without those key pairs does not.
        val looksEncrypted = rawContent.trimStart().startsWith("{") &&
            (rawContent.contains("\"type\"") && rawContent.contains("\"body\"") ||
                rawContent.contains("\"iv\"") && rawContent.contains("\"ciphertext\""))

        // Content that does not look encrypted is shown as is, and no cache is touched.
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
                // Without a sender id there is no session to decrypt with, so the placeholder is
                // shown directly.
                if (sender != null) {
                    runCatching {
                        // The locally stored conversation decides group or pairwise decryption; a
                        // conversation missing from Room is decrypted pairwise.
                        val groupId = conversationDao.findById(dto.conversationId)?.groupId
                        val plain = if (groupId != null) signalSessionManager.decryptGroup(groupId, sender, rawContent)
                        else signalSessionManager.decrypt(sender, rawContent)
                        decryptedCacheDao.upsert(
                            DecryptedMessageCacheEntity(dto.id, plain, System.currentTimeMillis())
                        )
                        DecryptedMessageCache.put(dto.id, plain)
                        // Only a successful decrypt is cached. The placeholder text is never
                        // stored, so a later mapping of the same message tries again.
                        plain
                    }.getOrElse { t ->
                        Log.w("MelletiaRepository", "Signal decrypt falhou para msg=${dto.id}", t)
                        "🔒 Mensagem cifrada"
                    }
                } else {
                    "🔒 Mensagem cifrada"
                }
            }

        // isEncrypted stays true even when decryption failed and the placeholder is shown.
        return dto.toDomainWithDisplay(currentUserId, display, looksEncrypted = true)
    }

    /**
     * The unnamed arguments depend on Message's parameter order. Reordering that constructor would
     * silently shift the pin flag, the reactions and the nulls into other fields. isMine is also true
     * when both senderId and currentUserId are null.
     */
    private fun MessageDto.toDomainWithDisplay(
        currentUserId: String?,
        display: String,
        looksEncrypted: Boolean
    ): Message = Message(
        id = id,
        conversationId = conversationId,
        senderId = senderId ?: "",
        isMine = senderId == currentUserId,
        displayContent = display,
        isEncrypted = looksEncrypted,
        createdAt = createdAt,
        messageType = messageType ?: "text",
        isRead = readAt != null,
        isDelivered = deliveredAt != null,
        replyToId = replyToId,
        editedAt = editedAt,
        isPinned == true,
        reactions.orEmpty().map { MessageReaction(it.emoji, it.count, currentUserId in it.users.orEmpty(), it.users.orEmpty()) },
        mediaUrl = mediaUrl,
        null,
        mediaMimeType = mediaType,
        null,
        mediaSize,
        viewLimit,
        viewedCount ?: 0,
        pinnedAtMillis = pinnedAt?.let { runCatching { java.time.Instant.parse(it).toEpochMilli() }.getOrNull() },
    )

    /**
     * Decides which side of a call is the peer and turns the backend's free-text fields into
     * enums, matching them without regard to case.
     */
    private fun CallDto.toDomain(currentUserId: String?): Call {
        // O usuário logado pode ser tanto caller quanto callee. O campo "direction"
        // do backend tem prioridade; caller/callee serve de fallback.
        val incoming = currentUserId != null && calleeUserId == currentUserId
        // Example: an incoming call whose caller has a blank display name but username "ana" is
        // labelled "ana"; if all three are blank it is labelled "Desconhecido".
        val peerName = (if (incoming)
            listOf(callerDisplayName, callerUsername, callerUserId)
        else
            listOf(calleeDisplayName, calleeUsername, calleeUserId)
            ).firstOrNull { !it.isNullOrBlank() } ?: "Desconhecido"
        // A missing peer id becomes an empty string rather than null.
        val peerId = if (incoming) callerUserId.orEmpty() else calleeUserId.orEmpty()
        // Unrecognised type or outcome strings map to UNKNOWN, and a missing duration becomes 0.
        return Call(
            id = id,
            peerUserId = peerId,
            peerLabel = peerName,
            direction = when (direction?.lowercase()) {
                "in" -> CallDirection.INCOMING
                "out" -> CallDirection.OUTGOING
                else -> if (incoming) CallDirection.INCOMING else CallDirection.OUTGOING
            },
            type = when (callType?.lowercase()) {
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
}
