/*
 * Retrofit suspend endpoints for sharing location within one conversation, each keyed by the
 * conversation id in the path. A live share is started with POST, refreshed with PUT and ended
 * with DELETE on the same live path, while snapshots, active points and history are separate
 * calls.
 */
package com.melletia.app.location

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface LocationApi {
    @POST("location/{convId}")
    suspend fun shareSnapshot(
        @Path("convId") conversationId: String,
        @Body body: LocationSnapshotRequest,
    ): LocationPointDto

    @POST("location/{convId}/live")
    suspend fun startLive(
        @Path("convId") conversationId: String,
        @Body body: LiveLocationStartRequest,
    ): LocationPointDto

    @PUT("location/{convId}/live")
    suspend fun updateLive(
        @Path("convId") conversationId: String,
        @Body body: LiveLocationUpdateRequest,
    ): LocationPointDto

    /**
     * Has no response body, so the caller learns of failure only through the exception Retrofit
     * raises for an unsuccessful reply.
     */
    @DELETE("location/{convId}/live")
    suspend fun stopLive(@Path("convId") conversationId: String)

    @GET("location/{convId}/active")
    suspend fun active(@Path("convId") conversationId: String): LocationListResponse

    @GET("location/{convId}/history")
    suspend fun history(@Path("convId") conversationId: String): LocationListResponse
}
