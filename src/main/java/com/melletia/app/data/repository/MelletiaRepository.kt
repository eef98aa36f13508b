package com.melletia.app.data.repository

import com.melletia.app.crypto.signal.SignalSessionManager
import com.melletia.app.data.local.SecurePreferences
import com.melletia.app.data.remote.api.MelletiaApi
import com.melletia.app.db.dao.ContactDao
import com.melletia.app.db.dao.ConversationDao
import com.melletia.app.db.dao.DecryptedMessageCacheDao
import com.melletia.app.domain.model.Contact
import com.melletia.app.domain.model.Conversation
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Singleton
open class MelletiaRepository @Inject constructor(
    private val api: MelletiaApi,
    private val securePreferences: SecurePreferences,
    private val conversationDao: ConversationDao,
    private val decryptedCacheDao: DecryptedMessageCacheDao,
    private val contactDao: ContactDao,
    private val signalSessionManager: SignalSessionManager,
) {
    // ── Local-first conversations ────────────────────────────────────────────

    /** Cache-first observable: emits whatever's in Room, then any update
     *  written by [refreshConversations]. */
    open fun observeConversations(): Flow<List<Conversation>> =
        conversationDao.observeAll().map { list -> list.map { it.toDomain() } }

    /** Pull fresh conversations from the API, upsert into Room, let the Flow emit. */
    open suspend fun refreshConversations(): Result<Int> = runCatching {
        val resp = api.listConversations()
        // A non-2xx response throws inside runCatching, so the caller gets Result.failure with the
        // message "HTTP <code>" instead of an exception.
        if (!resp.isSuccessful) error("HTTP ${resp.code()}")
        val me = securePreferences.getUserId()
        // A null body counts as an empty list: nothing is written and the result is 0.
        val envelopes = resp.body()?.conversations ?: emptyList()
        val rows = envelopes.map { it.toEntity(me) }
        // Nothing here deletes rows that are missing from the response, so conversations the
        // server no longer returns stay in Room.
        conversationDao.upsertAll(rows)
        rows.size
    }

    // ── Archive (local-only) ─────────────────────────────────────────────────

    open fun observeArchivedConversations(): Flow<List<Conversation>> =
        conversationDao.observeArchived().map { it.map { e -> e.toDomain() } }

    /** Live count of archived conversations. */
    open fun observeArchivedCount(): Flow<Int> = conversationDao.observeArchivedCount()

    /**
     * Only the local row changes; the API is not called.
     */
    open suspend fun archiveConversation(id: String) {
        conversationDao.setArchived(id, true)
    }

    open suspend fun unarchiveConversation(id: String) {
        conversationDao.setArchived(id, false)
    }

    // ── Conversations ────────────────────────────────────────────────────────

    open suspend fun getConversations(): Result<List<Conversation>> = runCatching {
        val resp = api.listConversations()
        if (!resp.isSuccessful) error("HTTP ${resp.code()}")
        val me = securePreferences.getUserId()
        val envelopes = resp.body()?.conversations ?: emptyList()
        // Persist, then return the domain models.
        conversationDao.upsertAll(envelopes.map { it.toEntity(me) })
        // The returned list is built from the response, not read back from Room.
        envelopes.map { it.toDomain(me) }
    }

    // ── Peer lookup ──────────────────────────────────────────────────────────

    /**
     * Resolves the peer's user id in a conversation: fetches the conversation
     * list and returns the first participant that isn't the current user, or
     * null if the conversation or such a participant isn't found.
     */
    open suspend fun resolvePeerUserId(conversationId: String): Result<String?> = runCatching {
        // This fetches the whole conversation list on every call; Room is not consulted.
        val resp = api.listConversations()
        if (!resp.isSuccessful) error("HTTP ${resp.code()}")
        val me = securePreferences.getUserId()
        val conversation = resp.body()?.conversations
            ?.firstOrNull { it.id == conversationId }
        // Returns null when the conversation is absent or the current user is its only
        // participant.
        conversation?.participants?.firstOrNull { it.id != me }?.id
    }

    // ── Contacts ─────────────────────────────────────────────────────────────

    open suspend fun getContacts(): Result<List<Contact>> = runCatching {
        val resp = api.listContacts()
        if (!resp.isSuccessful) error("HTTP ${resp.code()}")
        (resp.body()?.contacts ?: emptyList()).map { it.toDomain() }
    }

}
