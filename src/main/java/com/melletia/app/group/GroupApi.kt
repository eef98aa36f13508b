/*
 * Retrofit interface for group management, sender keys and invite links. Each call is a suspend
 * function returning a Response, so non-2xx replies come back as values rather than exceptions,
 * and callers must check isSuccessful. Paths are relative to the Retrofit base URL, and ids are
 * placed into the path URL-encoded.
 */
package com.melletia.app.group

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Group endpoints. For sender keys only *fetch* and *rotate* are exposed here.
 */
interface GroupApi {

    /**
     * Takes no path id; the created group comes back wrapped in a GroupResponse.
     */
    @POST("groups")
    suspend fun createGroup(@Body body: CreateGroupRequest): Response<GroupResponse>

    @GET("groups/{id}")
    suspend fun getGroup(@Path("id") id: String): Response<GroupResponse>

    @PATCH("groups/{id}")
    suspend fun updateGroup(@Path("id") id: String, @Body body: UpdateGroupRequest): Response<GroupResponse>

    /**
     * Response<Unit> means only the status code matters and any reply body is discarded.
     */
    @DELETE("groups/{id}")
    suspend fun deleteGroup(@Path("id") id: String): Response<Unit>

    @GET("groups")
    suspend fun listGroups(): Response<GroupsResponse>

    @POST("groups/{id}/members")
    suspend fun addMembers(@Path("id") id: String, @Body body: AddGroupMembersRequest): Response<Unit>

    @DELETE("groups/{id}/members/{userId}")
    suspend fun removeMember(@Path("id") id: String, @Path("userId") userId: String): Response<Unit>

    /**
     * PUT sends the member's role as given in UpdateGroupRoleRequest.
     */
    @PUT("groups/{id}/members/{userId}/role")
    suspend fun updateRole(@Path("id") id: String, @Path("userId") userId: String, @Body body: UpdateGroupRoleRequest): Response<Unit>

    @POST("groups/{id}/leave")
    suspend fun leaveGroup(@Path("id") id: String): Response<Unit>

    @GET("groups/{id}/members")
    suspend fun listMembers(@Path("id") id: String): Response<GroupMembersResponse>

    // ── Sender keys ──────────────────────────────────────────────────────────
    @GET("groups/{id}/sender-key")
    suspend fun getSenderKey(@Path("id") id: String): Response<GroupSenderKeyResponse>

    /**
     * Unlike getSenderKey this is a POST with no body, so repeating the call may rotate the key
     * again.
     */
    @POST("groups/{id}/sender-key/rotate")
    suspend fun rotateSenderKey(@Path("id") id: String): Response<GroupSenderKeyResponse>

    // ── Invite / join by link ─────────────────────────────────────────────────
    @POST("groups/{id}/invite-link")
    suspend fun createInviteLink(@Path("id") id: String): Response<GroupInviteLinkResponse>

    /** Preview a group from an invite token before joining. */
    @GET("public/invite/{token}")
    suspend fun getPublicInvite(@Path("token") token: String): Response<GroupInvitePreviewResponse>

    /** Accept a group invite. */
    @POST("groups/invite-accept")
    suspend fun acceptInvite(@Body body: GroupInviteAcceptRequest): Response<GroupInviteAcceptResponse>
}
