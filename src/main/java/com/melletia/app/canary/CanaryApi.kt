/*
 * Retrofit interface that fetches the current public canary and its history as raw HTTP responses.
 */
package com.melletia.app.canary

import retrofit2.Response
import retrofit2.http.GET

interface CanaryApi {
    @GET("public/canary")
    suspend fun getCurrent(): Response<CanaryResponseDto>

    @GET("public/canary/history")
    suspend fun getHistory(): Response<CanaryHistoryDto>
}
