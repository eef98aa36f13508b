/*
 * Declares the Retrofit endpoints for the panic features: settings-based panic, PIN-based panic,
 * decoy accounts, duress PIN, and phone-plus-PIN login. Every call is a suspend function, so
 * callers must run it inside a coroutine. All calls except phonePinLogin return either the parsed
 * body or nothing, and a non-success HTTP status surfaces as an exception. phonePinLogin instead
 * returns the raw Response, so its caller must check the status code itself.
 */
package com.melletia.app.panic

import com.melletia.app.data.remote.dto.AuthResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface PanicApi {

    // ── Settings Panic ──────────────────────────────────────────────────────

    @GET("panic/status")
    suspend fun status(): PanicStatusDto

    @POST("panic/setup")
    suspend fun setup(@Body body: PanicSetupRequest)

    @DELETE("panic")
    suspend fun clear()

    @POST("panic/disable")
    suspend fun disable()

    /**
     * Fires panic on the server. The request body defaults to silent with no reason.
     */
    @POST("panic/trigger")
    suspend fun trigger(@Body body: PanicTriggerRequest)

    // ── PIN-Based Panic ─────────────────────────────────────────────────────

    @GET("panic/pin/status")
    suspend fun pinStatus(): PinStatusDto

    @POST("panic/pin/setup-normal")
    suspend fun pinSetupNormal(@Body body: PinSetupRequest)

    @POST("panic/pin/setup-panic")
    suspend fun pinSetupPanic(@Body body: PinSetupRequest)

    @POST("panic/pin/setup-decoy")
    suspend fun pinSetupDecoy(@Body body: PinSetupRequest)

    /**
     * Unlike the setup, change and remove calls, verification returns a parsed PinVerifyResponse
     * body.
     */
    @POST("panic/pin/verify")
    suspend fun pinVerify(@Body body: PinVerifyRequest): PinVerifyResponse

    @PUT("panic/pin/change-normal")
    suspend fun pinChangeNormal(@Body body: PinChangeRequest)

    @DELETE("panic/pin/panic")
    suspend fun pinRemovePanic()

    @DELETE("panic/pin/decoy")
    suspend fun pinRemoveDecoy()

    // ── Decoy Accounts ──────────────────────────────────────────────────────

    @GET("panic/decoy")
    suspend fun decoys(): DecoyListResponse

    /**
     * Generation answers with the same list wrapper as decoys(), so callers can handle both
     * results the same way.
     */
    @POST("panic/decoy/generate")
    suspend fun decoyGenerate(@Body body: DecoyGenerateRequest): DecoyListResponse

    /**
     * The id fills the path segment. Deactivation takes no id and applies to all decoys.
     */
    @POST("panic/decoy/{id}/activate")
    suspend fun decoyActivate(@Path("id") id: String)

    @POST("panic/decoy/deactivate")
    suspend fun decoyDeactivateAll()

    // ── Duress PIN ──────────────────────────────────────────────────────────

    @GET("panic/duress/status")
    suspend fun duressStatus(): DuressStatusDto

    @POST("panic/duress/setup")
    suspend fun duressSetup(@Body body: DuressSetupRequest)

    @DELETE("panic/duress")
    suspend fun duressClear()

    // ── Phone + PIN Login ───────────────────────────────────────────────────

    @POST("auth/phone/pin-login")
    suspend fun phonePinLogin(@Body body: PhonePinLoginRequest): Response<AuthResponse>
}
