package com.melletia.app.data.repository

import com.melletia.app.crypto.signal.DecryptedMessageCache
import com.melletia.app.data.local.SecurePreferences
import com.melletia.app.data.remote.api.MelletiaApi
import com.melletia.app.data.remote.dto.CreateConversationRequest
import com.melletia.app.data.remote.dto.SendMessageRequest
import com.melletia.app.db.dao.DecryptedMessageCacheDao
import com.melletia.app.db.entity.DecryptedMessageCacheEntity
import com.melletia.app.domain.model.Message
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MelletiaRepository @Inject constructor(
    private val api: MelletiaApi,
    private val securePreferences: SecurePreferences,
    private val decryptedCacheDao: DecryptedMessageCacheDao,
) {
    // -------------------------------------------------------------------------
    // Messages
    // -------------------------------------------------------------------------

    suspend fun sendMessage(
        conversationId: String,
        text: String,
        @Suppress("UNUSED_PARAMETER") recipientId: String,
    ): Result<Message> = runCatching {
        val response = api.sendMessage(conversationId, SendMessageRequest(text))
        if (!response.isSuccessful) error("HTTP ${response.code()}")
        val meId = securePreferences.getUserId()
        val dto = response.body()?.message ?: error("Resposta vazia do servidor")
        // The server only stores ciphertext, so keep the plaintext locally; a cache failure is ignored
        runCatching {
            decryptedCacheDao.upsert(DecryptedMessageCacheEntity(dto.id, text, System.currentTimeMillis()))
            DecryptedMessageCache.put(dto.id, text)
        }
        mapMessage(dto, meId)
    }

    suspend fun sendMediaMessage(
        conversationId: String,
        mediaKey: String,
        mediaType: String,
        thumbnailKey: String? = null,
        caption: String = "",
        viewLimit: Int? = null,
    ): Result<Message> = runCatching {
        val request = SendMessageRequest(caption, mediaType, mediaKey, mediaType, thumbnailKey, viewLimit)
        val response = api.sendMessage(conversationId, request)
        if (!response.isSuccessful) error("HTTP ${response.code()}")
        val meId = securePreferences.getUserId()
        val dto = response.body()?.message ?: error("Resposta vazia do servidor")
        if (caption.isNotEmpty()) {
            // Keep the plaintext caption locally; a cache failure is ignored
            runCatching {
                decryptedCacheDao.upsert(DecryptedMessageCacheEntity(dto.id, caption, System.currentTimeMillis()))
                DecryptedMessageCache.put(dto.id, caption)
            }
        }
        mapMessage(dto, meId)
    }

    suspend fun markMessageViewed(messageId: String): Result<Unit> = runCatching {
        val response = api.markMessageViewed(messageId)
        if (!response.isSuccessful) error("HTTP ${response.code()}")
    }

    // -------------------------------------------------------------------------
    // Conversations
    // -------------------------------------------------------------------------

    suspend fun createConversation(userId: String): Result<String> = runCatching {
        val response = api.createConversation(CreateConversationRequest(listOf(userId)))
        if (!response.isSuccessful) error("HTTP ${response.code()}")
        response.body()?.conversation?.id ?: error("Resposta inválida")
    }
}
