package com.melletia.app.data.remote.api

import com.melletia.app.data.remote.dto.UserPreferencesDto
import com.melletia.app.data.remote.dto.UserPreferencesResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH

/**
 * Retrofit interface for user preferences — the Melletia /users/me/preferences API.
 */
interface UserPreferencesApi {

    /** GET /users/me/preferences — fetch current user preferences from backend */
    @GET("users/me/preferences")
    suspend fun getPreferences(): Response<UserPreferencesResponse>

    /** PATCH /users/me/preferences — partial update of one or more preference fields */
    @PATCH("users/me/preferences")
    suspend fun updatePreferences(
        @Body body: UserPreferencesDto,
    ): Response<UserPreferencesResponse>
}
