/*
 * Retrofit interface for the audit endpoints: list logs, post a log, read alerts, and export.
 * Every method suspends, so calls must run inside a coroutine.
 */
package com.melletia.app.admin

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface AuditApi {
    /**
     * Retrofit leaves null query arguments out of the URL.
     */
    @GET("audit/logs")
    suspend fun list(
        @Query("limit")  limit: Int? = null,
        @Query("offset") offset: Int? = null,
        @Query("all")    all: Boolean? = null
    ): AuditListResponse

    /**
     * Sends the request as the body and returns Unit, so no reply body is read.
     */
    @POST("audit/logs")
    suspend fun log(@Body body: AuditLogRequest)

    @GET("audit/alerts")
    suspend fun alerts(@Query("limit") limit: Int? = null): AuditAlertsResponse

    @GET("audit/export")
    suspend fun export(
        @Query("format") format: String? = null,
        @Query("all")    all: Boolean? = null,
        @Query("limit")  limit: Int? = null
    ): AuditExportResponse
}
