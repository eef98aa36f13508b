package com.melletia.app.data.repository

import com.melletia.app.data.remote.api.MelletiaApi
import com.melletia.app.data.remote.dto.AddContactRequest
import com.melletia.app.data.remote.dto.ContactBlockRequest
import com.melletia.app.data.remote.dto.ContactFavoriteRequest
import com.melletia.app.data.remote.dto.ContactNicknameRequest
import com.melletia.app.data.remote.dto.ContactQrResponse
import com.melletia.app.data.remote.dto.ContactQrScanRequest
import com.melletia.app.data.remote.dto.PhoneDiscoveryMatch
import com.melletia.app.data.remote.dto.PhoneDiscoveryRequest
import com.melletia.app.data.remote.dto.SearchUserDto
import javax.inject.Inject
import javax.inject.Singleton

// Suspending calls to the remote API that report each outcome as a Result,
// covering contact search, phone discovery, adding, deleting, favoriting,
// blocking, nicknaming, and QR code handling.
@Singleton
class MelletiaRepository @Inject constructor(
    private val api: MelletiaApi
) {
    suspend fun searchUsers(query: String): Result<List<SearchUserDto>> = runCatching {
        val response = api.searchUsers(query)
        if (!response.isSuccessful) {
            // Any non-2xx status becomes a failure whose message holds only the code, such as
            // "HTTP 404"; the error body is not read. Exceptions thrown by the call also end up as
            // failures.
            error("HTTP " + response.code())
        }
        // A successful response with no body gives an empty list, not a failure.
        response.body()?.users ?: emptyList()
    }

    /**
     * Success means only a 2xx status; any response body is ignored.
     */
    suspend fun addContact(identifier: String): Result<Unit> = runCatching {
        val response = api.addContact(AddContactRequest(identifier))
        if (!response.isSuccessful) {
            error("HTTP " + response.code())
        }
    }

    suspend fun phoneDiscovery(phones: List<String>): Result<List<PhoneDiscoveryMatch>> = runCatching {
        val response = api.phoneDiscovery(PhoneDiscoveryRequest(phones))
        if (!response.isSuccessful) {
            error("HTTP " + response.code())
        }
        response.body()?.matches ?: emptyList()
    }

    suspend fun deleteContact(contactId: String): Result<Unit> = runCatching {
        val response = api.deleteContact(contactId)
        if (!response.isSuccessful) {
            error("HTTP " + response.code())
        }
    }

    suspend fun setContactFavorite(contactId: String, favorite: Boolean): Result<Unit> = runCatching {
        val response = api.setContactFavorite(contactId, ContactFavoriteRequest(favorite))
        if (!response.isSuccessful) {
            error("HTTP " + response.code())
        }
    }

    suspend fun setContactBlocked(contactId: String, blocked: Boolean): Result<Unit> = runCatching {
        val response = api.setContactBlocked(contactId, ContactBlockRequest(blocked))
        if (!response.isSuccessful) {
            error("HTTP " + response.code())
        }
    }

    suspend fun setContactNickname(contactId: String, nickname: String?): Result<Unit> = runCatching {
        // A blank or whitespace-only nickname is sent as null rather than an empty string; for
        // example "  Ana " becomes "Ana" and "   " becomes null.
        val trimmed = nickname?.trim()?.takeIf { it.isNotEmpty() }
        val response = api.setContactNickname(contactId, ContactNicknameRequest(nickname = trimmed))
        if (!response.isSuccessful) {
            error("HTTP " + response.code())
        }
    }

    suspend fun getMyContactQr(): Result<ContactQrResponse> = runCatching {
        val response = api.getMyContactQr()
        if (!response.isSuccessful) {
            error("HTTP " + response.code())
        }
        // Unlike the list lookups, a successful response without a body counts as a failure here,
        // because there is no empty value to return.
        response.body() ?: error("Resposta vazia do servidor")
    }

    suspend fun scanContactQr(code: String): Result<Unit> = runCatching {
        val response = api.scanContactQr(ContactQrScanRequest(code))
        if (!response.isSuccessful) {
            error("HTTP " + response.code())
        }
    }
}
