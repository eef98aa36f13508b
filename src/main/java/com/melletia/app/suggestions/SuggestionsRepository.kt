/*
 * Wraps each suggestions API call in runCatching, so network exceptions and non-2xx statuses
 * (thrown as "HTTP <code>") both come back as a failed Result rather than propagating. Callers
 * just read success or failure.
 */
package com.melletia.app.suggestions

import javax.inject.Inject
import javax.inject.Singleton

// ─── Repository ───────────────────────────────────────────────────────────────

@Singleton
class SuggestionsRepository @Inject constructor(
    private val api: SuggestionsApi,
) {
    suspend fun list(sort: String = "votes"): Result<List<SuggestionDto>> = runCatching {
        val resp = api.list(sort)
        if (!resp.isSuccessful) throw RuntimeException("HTTP ${resp.code()}")
        // A 2xx response with no body yields an empty list rather than a failure.
        resp.body()?.suggestions ?: emptyList()
    }

    suspend fun create(title: String, description: String, category: String): Result<SuggestionDto> = runCatching {
        val resp = api.create(CreateSuggestionRequest(title, description, category))
        if (!resp.isSuccessful) throw RuntimeException("HTTP ${resp.code()}")
        // A 2xx response with a null body still fails.
        resp.body() ?: throw RuntimeException("Resposta vazia")
    }

    suspend fun vote(id: String, direction: String): Result<VoteResponseDto> = runCatching {
        val resp = api.vote(id, VoteRequest(direction))
        if (!resp.isSuccessful) throw RuntimeException("HTTP ${resp.code()}")
        resp.body() ?: throw RuntimeException("Resposta vazia")
    }

    suspend fun removeVote(id: String): Result<Unit> = runCatching {
        val resp = api.removeVote(id)
        // The response body is ignored; a 2xx status alone means success.
        if (!resp.isSuccessful) throw RuntimeException("HTTP ${resp.code()}")
    }
}
