package com.melletia.app.call

import com.melletia.app.admin.CallQuotaDto
import com.melletia.app.data.remote.dto.CallDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Retrofit interface for the backend's call-session endpoints (`/calls`).
 *
 * Lifecycle endpoints (accept / decline / cancel / end / timeout) are typed
 * as [CallAckResponse].
 */
interface CallApi {

    /** POST `/calls` — creates a call. */
    @POST("calls")
    suspend fun createCall(@Body body: CreateCallRequest): CreateCallResponse

    /**
     * Accept, decline, cancel, end and timeout share one form. The call id goes in the path, no
     * request body is sent, and the reply is a CallAckResponse.
     */
    @POST("calls/{id}/accept")
    suspend fun acceptCall(@Path("id") callId: String): CallAckResponse

    @POST("calls/{id}/decline")
    suspend fun declineCall(@Path("id") callId: String): CallAckResponse

    @POST("calls/{id}/cancel")
    suspend fun cancelCall(@Path("id") callId: String): CallAckResponse

    @POST("calls/{id}/end")
    suspend fun endCall(@Path("id") callId: String): CallAckResponse

    /**
     * As a suspend Retrofit call, a non-2xx reply surfaces as a thrown exception rather than as ok
     * = false.
     */
    @POST("calls/{id}/timeout")
    suspend fun timeoutCall(@Path("id") callId: String): CallAckResponse

    /** PUT `/calls/{id}/status` — updates the call status. */
    @PUT("calls/{id}/status")
    suspend fun updateStatus(
        @Path("id") callId: String,
        @Body body: UpdateCallStatusRequest,
    ): CallAckResponse

    /**
     * GET `/calls/quota` — call quota for this user.
     */
    @GET("calls/quota")
    suspend fun getQuota(): CallQuotaDto

    /**
     * GET `/calls/history` — call history for the authenticated user.
     */
    @GET("calls/history")
    suspend fun getHistory(): List<CallDto>

    /**
     * GET `/calls/conversation/{convId}` — call history filtered to one conversation.
     */
    @GET("calls/conversation/{convId}")
    suspend fun getConversationCalls(@Path("convId") convId: String): List<CallDto>

    /**
     * POST `/calls/start` — returns the same [CreateCallResponse] shape
     * as `POST /calls`.
     */
    @POST("calls/start")
    suspend fun startCallHook(@Body body: CreateCallRequest): CreateCallResponse

    /**
     * GET `/calls/media-config`.
     */
    @GET("calls/media-config")
    suspend fun getMediaConfig(): MediaConfigDto

    /**
     * GET `/calls/ice-servers` — STUN/TURN servers for the call.
     */
    @GET("calls/ice-servers")
    suspend fun getIceServers(): IceServersResponse
}
