/*
 * Retrofit endpoints for suggestions: a paged list, creation, and casting or removing the caller's
 * vote on one suggestion by id. Every call suspends and returns the raw Response, so callers check
 * status codes themselves.
 */
package com.melletia.app.suggestions

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface SuggestionsApi {
    /**
     * With no arguments, this fetches the first 50 suggestions sorted by votes; offset selects
     * later pages.
     */
    @GET("suggestions")
    suspend fun list(
        @Query("sort") sort: String = "votes",
        @Query("limit") limit: Int = 50,
        @Query("offset") offset: Int = 0,
    ): Response<SuggestionsListDto>

    @POST("suggestions")
    suspend fun create(@Body body: CreateSuggestionRequest): Response<SuggestionDto>

    @POST("suggestions/{id}/vote")
    suspend fun vote(@Path("id") id: String, @Body body: VoteRequest): Response<VoteResponseDto>

    @DELETE("suggestions/{id}/vote")
    suspend fun removeVote(@Path("id") id: String): Response<Unit>
}
