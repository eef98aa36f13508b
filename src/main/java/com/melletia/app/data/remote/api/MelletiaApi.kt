/*
 * Declares the Retrofit interface for the messenger service, covering conversations, messages,
 * reactions, pins, view-once, disappearing settings and schedules, search, call history, contacts,
 * contact requests, invite links, QR codes and phone discovery. Retrofit generates the
 * implementation, and each function sends one independent request with no shared client-side
 * state. Every function returns Response, so non-2xx statuses come back as values the caller must
 * check with isSuccessful, while transport failures still throw. Paths have no leading slash, so
 * they resolve under the base URL's own path. Several resources pair a POST or PUT with a DELETE
 * on the same path to set and clear one state, such as archive, pin and disappearing schedule.
 */
package com.melletia.app.data.remote.api

import com.melletia.app.data.remote.dto.AddContactRequest
import com.melletia.app.data.remote.dto.CallsResponse
import com.melletia.app.data.remote.dto.ContactBlockRequest
import com.melletia.app.data.remote.dto.ContactFavoriteRequest
import com.melletia.app.data.remote.dto.ContactInviteAcceptRequest
import com.melletia.app.data.remote.dto.ContactInviteLinkResponse
import com.melletia.app.data.remote.dto.ContactNicknameRequest
import com.melletia.app.data.remote.dto.ContactQrResponse
import com.melletia.app.data.remote.dto.ContactQrScanRequest
import com.melletia.app.data.remote.dto.ContactRequestsResponse
import com.melletia.app.data.remote.dto.ContactsResponse
import com.melletia.app.data.remote.dto.ConversationsResponse
import com.melletia.app.data.remote.dto.CreateConversationRequest
import com.melletia.app.data.remote.dto.CreateConversationResponse
import com.melletia.app.data.remote.dto.DisappearingRequest
import com.melletia.app.data.remote.dto.DisappearingResponse
import com.melletia.app.data.remote.dto.EditMessageRequest
import com.melletia.app.data.remote.dto.EditMessageResponse
import com.melletia.app.data.remote.dto.ForwardMessageRequest
import com.melletia.app.data.remote.dto.ForwardMessageResponse
import com.melletia.app.data.remote.dto.MessageSearchResponse
import com.melletia.app.data.remote.dto.MessagesResponse
import com.melletia.app.data.remote.dto.PhoneDiscoveryRequest
import com.melletia.app.data.remote.dto.PhoneDiscoveryResponse
import com.melletia.app.data.remote.dto.PinnedMessagesResponse
import com.melletia.app.data.remote.dto.ReactionRequest
import com.melletia.app.data.remote.dto.ReactionResponse
import com.melletia.app.data.remote.dto.ReceiptsResponse
import com.melletia.app.data.remote.dto.SearchUsersResponse
import com.melletia.app.data.remote.dto.SendMessageRequest
import com.melletia.app.data.remote.dto.SendMessageResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Melletia messenger-service REST endpoints.
 */
interface MelletiaApi {

    // ── Conversations ─────────────────────────────────────────────────────────

    @GET("conversations")
    suspend fun listConversations(): Response<ConversationsResponse>

    /**
     * Uses the same collection path that listConversations reads with GET. The request DTO is
     * serialized by whichever converter the Retrofit instance was built with.
     */
    @POST("conversations")
    suspend fun createConversation(@Body body: CreateConversationRequest): Response<CreateConversationResponse>

    /** Archives the conversation for the signed-in account only; DELETE undoes it. */
    @POST("conversations/{id}/archive")
    suspend fun archiveConversation(@Path("id") conversationId: String): Response<Unit>

    /**
     * Same path as archiveConversation, but with DELETE. With Response<Unit> the body is not read,
     * so success is known only from the status code.
     */
    @DELETE("conversations/{id}/archive")
    suspend fun unarchiveConversation(@Path("id") conversationId: String): Response<Unit>

    // ── Messages ──────────────────────────────────────────────────────────────

    @GET("messages/{conversationId}")
    suspend fun listMessages(
        @Path("conversationId") conversationId: String,
        @Query("limit") limit: Int = 100,
        @Query("offset") offset: Int = 0,
    ): Response<MessagesResponse>

    /**
     * Shares its path with listMessages and differs only by verb. Retrofit URL-encodes the
     * conversationId path value, so a slash inside an id cannot split the path.
     */
    @POST("messages/{conversationId}")
    suspend fun sendMessage(
        @Path("conversationId") conversationId: String,
        @Body body: SendMessageRequest,
    ): Response<SendMessageResponse>

    /** Delete message; [forEveryone] = true for "delete for everyone" */
    @DELETE("messages/{id}")
    suspend fun deleteMessage(
        @Path("id") messageId: String,
        @Query("forEveryone") forEveryone: Boolean = false,
    ): Response<Unit>

    /**
     * PUT on messages/{id} takes a message id, while POST on the same path position takes a
     * conversation id. The HTTP verb alone decides what the segment means.
     */
    @PUT("messages/{id}")
    suspend fun editMessage(
        @Path("id") messageId: String,
        @Body body: EditMessageRequest,
    ): Response<EditMessageResponse>

    /**
     * Uses a fixed path, so the source and target ids travel only in the request body.
     */
    @POST("messages/forward")
    suspend fun forwardMessage(@Body body: ForwardMessageRequest): Response<ForwardMessageResponse>

    /**
     * Marks one message id per call, so marking several messages takes one request each. The
     * outcome is reported only through the status code.
     */
    @POST("messages/{id}/read")
    suspend fun markRead(@Path("id") messageId: String): Response<Unit>

    /**
     * Reads the per-message receipt state that markRead and other members' reads update on the
     * server.
     */
    @GET("messages/{id}/receipts")
    suspend fun getReceipts(@Path("id") messageId: String): Response<ReceiptsResponse>

    // ── Reactions ─────────────────────────────────────────────────────────────

    @POST("messages/{id}/reactions")
    suspend fun addReaction(
        @Path("id") messageId: String,
        @Body body: ReactionRequest,
    ): Response<ReactionResponse>

    /**
     * addReaction sends the emoji in the body, but here it is a path segment that Retrofit
     * percent-encodes as UTF-8. For example, 👍 (U+1F44D) becomes %F0%9F%91%8D in a single segment.
     */
    @DELETE("messages/{id}/reactions/{emoji}")
    suspend fun removeReaction(
        @Path("id") messageId: String,
        @Path("emoji") emoji: String,
    ): Response<Unit>

    // ── Disappearing messages ────────────────────────────────────────────────────

    @GET("messages/disappearing/{conversationId}")
    suspend fun getDisappearing(@Path("conversationId") conversationId: String): Response<DisappearingResponse>

    /**
     * Returns the same DTO type as getDisappearing, so the caller can take the stored setting from
     * the reply without a second GET.
     */
    @PUT("messages/disappearing/{conversationId}")
    suspend fun setDisappearing(
        @Path("conversationId") conversationId: String,
        @Body body: DisappearingRequest,
    ): Response<DisappearingResponse>

    /**
     * Sets the pin with a bodiless POST. unpinMessage clears it with DELETE on the same path.
     */
    @POST("messages/{id}/pin")
    suspend fun pinMessage(@Path("id") messageId: String): Response<Unit>

    /**
     * Counterpart of pinMessage. Whether the call worked is known only from the status code.
     */
    @DELETE("messages/{id}/pin")
    suspend fun unpinMessage(@Path("id") messageId: String): Response<Unit>

    /**
     * Keyed by conversation, not by message, so it returns the pins that pinMessage set across one
     * conversation.
     */
    @GET("messages/pinned/{conversationId}")
    suspend fun listPinned(@Path("conversationId") conversationId: String): Response<PinnedMessagesResponse>

    // ── View-once ───────────────────────────────────────────────────────────────

    @POST("messages/{id}/view")
    suspend fun markMessageViewed(@Path("id") messageId: String): Response<Unit>

    // ── Disappearing schedule ────────────────────────────────────────────────

    @POST("messages/disappearing/{conversationId}/schedule")
    suspend fun scheduleDisappearing(@Path("conversationId") conversationId: String): Response<Unit>

    /**
     * Counterpart of scheduleDisappearing. Neither call carries a body, so the schedule is
     * identified by the conversation id alone.
     */
    @DELETE("messages/disappearing/{conversationId}/schedule")
    suspend fun cancelDisappearing(@Path("conversationId") conversationId: String): Response<Unit>

    // ── Search ────────────────────────────────────────────────────────────────

    @GET("messages/search")
    suspend fun searchMessages(
        @Query("q") query: String,
        @Query("conversation_id") conversationId: String? = null,
        @Query("limit") limit: Int = 40,
    ): Response<MessageSearchResponse>

    // ── Calls ────────────────────────────────────────────────────────────────

    /**
     * Filter by [direction], [outcome] and [type]. All params are optional.
     */
    @GET("calls")
    suspend fun listCalls(
        @Query("limit") limit: Int = 50,
        @Query("direction") direction: String? = null,
        @Query("outcome") outcome: String? = null,
        @Query("type") type: String? = null,
    ): Response<CallsResponse>

    // ── Contacts ──────────────────────────────────────────────────────────────

    @GET("contacts")
    suspend fun listContacts(): Response<ContactsResponse>

    /**
     * Returns Response<Unit>, so the new contact is not in the reply. A caller that needs it has
     * to call listContacts again.
     */
    @POST("contacts")
    suspend fun addContact(@Body body: AddContactRequest): Response<Unit>

    /** Set the user's nickname for a contact. */
    @PUT("contacts/{contactId}/nickname")
    suspend fun setContactNickname(
        @Path("contactId") contactId: String,
        @Body body: ContactNicknameRequest,
    ): Response<Unit>

    /** Star/unstar a contact. */
    @PUT("contacts/{contactId}/favorite")
    suspend fun setContactFavorite(
        @Path("contactId") contactId: String,
        @Body body: ContactFavoriteRequest,
    ): Response<Unit>

    /** Block/unblock a contact. */
    @PUT("contacts/{contactId}/block")
    suspend fun setContactBlocked(
        @Path("contactId") contactId: String,
        @Body body: ContactBlockRequest,
    ): Response<Unit>

    /** Delete a contact. */
    @DELETE("contacts/{contactId}")
    suspend fun deleteContact(@Path("contactId") contactId: String): Response<Unit>

    /**
     * Because query is a non-null String, the q parameter is always sent. An empty string goes out
     * as q= rather than being dropped, since Retrofit omits only null query values.
     */
    @GET("contacts/search")
    suspend fun searchUsers(@Query("q") query: String): Response<SearchUsersResponse>

    // ── Contact Requests ──────────────────────────────────────────────────────

    @GET("contacts/requests")
    suspend fun listContactRequests(): Response<ContactRequestsResponse>

    /**
     * Bodiless POST keyed by the request id. The status code alone reports whether the request was
     * accepted.
     */
    @POST("contacts/requests/{requestId}/accept")
    suspend fun acceptContactRequest(@Path("requestId") requestId: String): Response<Unit>

    /**
     * Mirrors acceptContactRequest with only the last path segment changed.
     */
    @POST("contacts/requests/{requestId}/reject")
    suspend fun rejectContactRequest(@Path("requestId") requestId: String): Response<Unit>

    // ── Invite Codes ──────────────────────────────────────────────────────────

    /** Create a new contact invite link */
    @POST("contacts/invite-link")
    suspend fun createInviteLink(): Response<ContactInviteLinkResponse>

    /** Accept a contact invite */
    @POST("contacts/invite-accept")
    suspend fun acceptInvite(@Body body: ContactInviteAcceptRequest): Response<Unit>

    // ── QR Codes ──────────────────────────────────────────────────────────────

    @GET("contacts/qr")
    suspend fun getMyContactQr(): Response<ContactQrResponse>

    /**
     * Sends the scanned payload in the body, while getMyContactQr supplies the account's own code.
     * The reply body is ignored, so a caller learns the outcome only from the status.
     */
    @POST("contacts/qr-scan")
    suspend fun scanContactQr(@Body body: ContactQrScanRequest): Response<Unit>

    // ── Phone Discovery ───────────────────────────────────────────────────────

    @POST("contacts/phone-discovery")
    suspend fun phoneDiscovery(
        @Body body: PhoneDiscoveryRequest,
    ): Response<PhoneDiscoveryResponse>
}
