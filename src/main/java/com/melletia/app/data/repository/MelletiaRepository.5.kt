package com.melletia.app.data.repository

import com.melletia.app.data.local.SecurePreferences
import com.melletia.app.data.remote.api.MelletiaApi
import com.melletia.app.data.remote.dto.EditMessageRequest
import com.melletia.app.data.remote.dto.ReactionRequest
import com.melletia.app.domain.model.Message
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MelletiaRepository @Inject constructor(
    private val api: MelletiaApi,
    private val securePreferences: SecurePreferences,
) {
    /**
     * A non-2xx response becomes a failed Result whose message carries the status code, and
     * exceptions from the call are captured the same way.
     */
    suspend fun reactToMessage(messageId: String, emoji: String): Result<Unit> = runCatching {
        val response = api.addReaction(messageId, ReactionRequest(emoji))
        check(response.isSuccessful) { "HTTP ${response.code()}" }
    }

    suspend fun removeReaction(messageId: String, emoji: String): Result<Unit> = runCatching {
        // Removal passes the emoji as a plain argument, while adding wraps it in a
        // ReactionRequest.
        val response = api.removeReaction(messageId, emoji)
        check(response.isSuccessful) { "HTTP ${response.code()}" }
    }

    suspend fun editMessage(messageId: String, newContent: String): Result<Message> = runCatching {
        val response = api.editMessage(messageId, EditMessageRequest(newContent))
        check(response.isSuccessful) { "HTTP ${response.code()}" }
        // Unlike the pinned list, a successful edit with no body or no message fails the Result
        // instead of returning an empty value.
        val dto = response.body()?.message ?: error("Resposta vazia do servidor")
        mapMessage(dto, securePreferences.getUserId())
    }

    suspend fun deleteMessage(messageId: String, forEveryone: Boolean = false): Result<Unit> = runCatching {
        val response = api.deleteMessage(messageId, forEveryone)
        check(response.isSuccessful) { "HTTP ${response.code()}" }
    }

    suspend fun pinMessage(messageId: String): Result<Unit> = runCatching {
        val response = api.pinMessage(messageId)
        check(response.isSuccessful) { "HTTP ${response.code()}" }
    }

    suspend fun unpinMessage(messageId: String): Result<Unit> = runCatching {
        val response = api.unpinMessage(messageId)
        check(response.isSuccessful) { "HTTP ${response.code()}" }
    }

    suspend fun getPinnedMessages(conversationId: String): Result<List<Message>> = runCatching {
        val response = api.listPinned(conversationId)
        check(response.isSuccessful) { "HTTP ${response.code()}" }
        // Read once and shared by every mapped item.
        val meId = securePreferences.getUserId()
        // A missing body is treated as no pinned messages
        (response.body()?.items() ?: emptyList()).map { mapMessage(it, meId) }
    }
}
