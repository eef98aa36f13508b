/*
 * Declares the Retrofit endpoints for conferences: listing, creating, invite preview, joining and
 * leaving, host moderation, recording, chat, reactions and per-user state. Retrofit generates the
 * implementation from these annotations. Every method is a suspend call returning a Response, so
 * an HTTP error status comes back as a Response for the caller to check rather than as an
 * exception. Paths are relative to the base URL of the Retrofit instance the module passes in.
 */
package com.melletia.app.conference

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface ConferenceApi {
    @GET("conferences/my")
    suspend fun listMy(): Response<ConferencesResponse>

    @GET("conferences/invites")
    suspend fun listInvites(): Response<ConferencesResponse>

    @POST("conferences")
    suspend fun create(@Body body: CreateConferenceRequest): Response<ConferenceResponse>

    @GET("conferences/by-invite/{token}")
    suspend fun previewByInvite(@Path("token") token: String): Response<ConferenceInvitePreviewResponse>

    /**
     * Lookup and join address a conference by slug, while every call from leave onward takes its
     * id, so callers need both fields of Conference.
     */
    @GET("conferences/{slug}")
    suspend fun getBySlug(@Path("slug") slug: String): Response<ConferenceResponse>

    /**
     * Callers may omit body, in which case a default JoinConferenceRequest is sent.
     */
    @POST("conferences/{slug}/join")
    suspend fun join(
        @Path("slug") slug: String,
        @Body body: JoinConferenceRequest = JoinConferenceRequest(),
    ): Response<JoinConferenceResponse>

    @POST("conferences/{id}/leave")
    suspend fun leave(@Path("id") id: String): Response<Unit>

    @POST("conferences/{id}/end")
    suspend fun end(@Path("id") id: String): Response<Unit>

    @PUT("conferences/{id}/lock")
    suspend fun setLock(
        @Path("id") id: String,
        @Body body: LockRequest,
    ): Response<Unit>

    @PUT("conferences/{id}/waiting-room")
    suspend fun setWaitingRoom(
        @Path("id") id: String,
        @Body body: WaitingRoomRequest,
    ): Response<Unit>

    @POST("conferences/{id}/recording/start")
    suspend fun startRecording(@Path("id") id: String): Response<RecordingResponse>

    @POST("conferences/{id}/recording/stop")
    suspend fun stopRecording(@Path("id") id: String): Response<RecordingResponse>

    @GET("conferences/{id}/recordings")
    suspend fun listRecordings(@Path("id") id: String): Response<RecordingsResponse>

    @GET("conferences/{id}/participants")
    suspend fun listParticipants(@Path("id") id: String): Response<ConferenceParticipantsResponse>

    @POST("conferences/{id}/admit/{userId}")
    suspend fun admit(
        @Path("id") id: String,
        @Path("userId") userId: String,
    ): Response<Unit>

    /**
     * kick is the only DELETE and removes a participant named in the path. Like admit and promote,
     * it sends no body.
     */
    @DELETE("conferences/{id}/participants/{userId}")
    suspend fun kick(
        @Path("id") id: String,
        @Path("userId") userId: String,
    ): Response<Unit>

    @POST("conferences/{id}/mute-all")
    suspend fun muteAll(@Path("id") id: String): Response<Unit>

    @PUT("conferences/{id}/participants/{userId}/promote")
    suspend fun promote(
        @Path("id") id: String,
        @Path("userId") userId: String,
    ): Response<Unit>

    @GET("conferences/{id}/chat")
    suspend fun listChat(@Path("id") id: String): Response<ConferenceChatResponse>

    @POST("conferences/{id}/chat")
    suspend fun postChat(
        @Path("id") id: String,
        @Body body: PostChatMessageRequest,
    ): Response<Unit>

    @POST("conferences/{id}/reactions")
    suspend fun postReaction(
        @Path("id") id: String,
        @Body body: PostReactionRequest,
    ): Response<Unit>

    @PUT("conferences/{id}/my-state")
    suspend fun updateMyState(
        @Path("id") id: String,
        @Body body: MyStateRequest,
    ): Response<Unit>

    @POST("conferences/{id}/invite")
    suspend fun invite(
        @Path("id") id: String,
        @Body body: InviteRequest,
    ): Response<Unit>
}
