package com.melletia.app.crypto.signal

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Retrofit interface for Signal key-management REST APIs.
 */
interface SignalApi {

    /**
     * The userId is placed into the URL path, and the reply is parsed as a PreKeyBundleResponse.
     */
    @GET("signal/prekey-bundle/{userId}")
    suspend fun getPreKeyBundle(
        @Path("userId") userId: String
    ): PreKeyBundleResponse

    /**
     * maybeReplenish posts each new batch here and deletes that locally stored batch when this
     * call throws.
     */
    @POST("signal/upload-keys")
    suspend fun uploadKeys(
        @Body request: UploadKeysRequest
    ): UploadKeysResponse

    @POST("signal/check-session")
    suspend fun checkSession(
        @Body request: CheckSessionRequest
    ): CheckSessionResponse

    /**
     * Returns the same UploadKeysResponse type as uploadKeys.
     */
    @POST("signal/regenerate-keys")
    suspend fun regenerateKeys(
        @Body request: RegenerateKeysRequest
    ): UploadKeysResponse
}
