package com.melletia.app.data.repository

import com.melletia.app.data.local.SecurePreferences
import com.melletia.app.data.remote.api.MelletiaApi
import com.melletia.app.data.remote.dto.ForwardMessageRequest
import com.melletia.app.db.dao.ContactDao
import com.melletia.app.domain.model.MessageSearchResult
import com.melletia.app.domain.model.ReadReceipt
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MelletiaRepository @Inject constructor(
    internal val api: MelletiaApi,
    internal val securePreferences: SecurePreferences,
    internal val contactDao: ContactDao
) {

    suspend fun forwardMessage(messageId: String, conversationIds: List<String>): Result<Int> = runCatching {
        val response = api.forwardMessage(ForwardMessageRequest(messageId, conversationIds))
        // Any non-2xx status becomes Result.failure carrying "HTTP <code>". A successful response
        // with no body still yields the target count.
        check(response.isSuccessful) { "HTTP ${response.code()}" }
        // Prefer the server's count, then the returned messages, then the number of targets
        response.body()?.forwarded
            ?: response.body()?.messages?.size
            ?: conversationIds.size
    }

    suspend fun searchMessages(
        query: String,
        conversationId: String? = null
    ): Result<List<MessageSearchResult>> = runCatching {
        val response = api.searchMessages(query, conversationId)
        check(response.isSuccessful) { "HTTP ${response.code()}" }
        // Read once, so every hit is mapped against the same user id.
        val meId = securePreferences.userId
        (response.body()?.hits() ?: emptyList()).map { hit ->
            val message = mapMessage(hit.message, meId)
            // If the hit has no conversation id, the message's own conversationId is used.
            MessageSearchResult(
                message,
                hit.conversationId ?: hit.message.conversationId,
                hit.conversationTitle
            )
        }
    }

    suspend fun markMessageRead(messageId: String): Result<Unit> = runCatching {
        val response = api.markRead(messageId)
        check(response.isSuccessful) { "HTTP ${response.code()}" }
        Unit
    }

    suspend fun getMessageReceipts(messageId: String): Result<List<ReadReceipt>> = runCatching {
        val response = api.getReceipts(messageId)
        check(response.isSuccessful) { "HTTP ${response.code()}" }
        (response.body()?.receipts ?: emptyList()).map { dto ->
            val contact = contactDao.findById(dto.userId)
            ReadReceipt(
                dto.userId,
                contact?.displayName ?: contact?.username,
                dto.deliveredAt,
                dto.readAt
            )
        }
    }
}
