package com.melletia.app.data.repository

import com.melletia.app.data.local.SecurePreferences
import com.melletia.app.data.remote.api.MelletiaApi
import com.melletia.app.data.remote.dto.ContactInviteAcceptRequest
import com.melletia.app.data.remote.dto.ContactInviteLinkResponse
import com.melletia.app.data.remote.dto.ContactRequestDto
import com.melletia.app.domain.model.Call
import com.melletia.app.domain.model.ContactRequest
import com.melletia.app.domain.model.Message
import javax.inject.Inject
import javax.inject.Singleton

/**
 * One shared instance per injector; every method reports errors through Result instead of
 * throwing.
 */
@Singleton
class MelletiaRepository @Inject constructor(
    private val api: MelletiaApi,
    private val securePreferences: SecurePreferences
) {

    /** Pede ao servidor um novo link de convite de contacto. */
    suspend fun createInviteLink(): Result<ContactInviteLinkResponse> =
        runCatching {
            val resp = api.createInviteLink()
            // Any non-2xx status becomes a failure holding only the code, e.g. 404 gives "HTTP
            // 404"; the error body is never read.
            if (!resp.isSuccessful) error("HTTP ${resp.code()}")

            // A 2xx reply with no body is still a failure here, since the caller needs the link.
            val response = resp.body() ?: error("Resposta vazia do servidor")

            response
        }

    /** Aceita um convite de contacto a partir do código. */
    suspend fun acceptInvite(inviteCode: String): Result<Unit> =
        runCatching {
            val resp = api.acceptInvite(ContactInviteAcceptRequest(inviteCode))
            if (!resp.isSuccessful) error("HTTP ${resp.code()}")
        }

    // ── Contact Requests ────────────────────────────────────────────────────

    /** Lista os pedidos de contacto recebidos pelo user atual */
    suspend fun getContactRequests(): Result<List<ContactRequest>> = runCatching {
        val resp = api.listContactRequests()
        // Unlike createInviteLink, a 2xx reply without a body gives an empty list, not a failure.
        if (!resp.isSuccessful) error("HTTP ${resp.code()}")
        (resp.body()?.requests ?: emptyList()).map { it.toDomain() }
    }

    /** Aceita um contact request. */
    suspend fun acceptContactRequest(requestId: String): Result<Unit> = runCatching {
        val resp = api.acceptContactRequest(requestId)
        if (!resp.isSuccessful) error("HTTP ${resp.code()}")
    }

    /** Rejeita um contact request. */
    suspend fun rejectContactRequest(requestId: String): Result<Unit> = runCatching {
        val resp = api.rejectContactRequest(requestId)
        if (!resp.isSuccessful) error("HTTP ${resp.code()}")
    }

    // ── Calls ────────────────────────────────────────────────────────────────

    suspend fun getCalls(): Result<List<Call>> = runCatching {
        val resp = api.listCalls()
        if (!resp.isSuccessful) error("HTTP ${resp.code()}")
        // Read only after the status check, and passed to every mapped call so each is built
        // against the current user.
        val meId = securePreferences.getUserId()
        // Either a missing body or a missing list gives an empty list.
        resp.body()?.calls?.map { it.toDomain(meId) } ?: emptyList()
    }

    // ── Messages ─────────────────────────────────────────────────────────────

    suspend fun getMessages(conversationId: String): Result<List<Message>> = runCatching {
        val resp = api.listMessages(conversationId)
        if (!resp.isSuccessful) error("HTTP ${resp.code()}")
        val meId = securePreferences.getUserId()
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

}
