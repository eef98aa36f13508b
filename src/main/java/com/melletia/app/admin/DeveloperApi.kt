/*
 * Declares Retrofit suspend calls under developer/ for tier limits, usage, API keys and webhooks.
 * Keys can be listed, created and deleted, while webhooks can also be updated. Each call suspends
 * until the response is converted into its return type, and the id path segment picks the key or
 * webhook to change.
 */
package com.melletia.app.admin

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface DeveloperApi {

    @GET("developer/tier-limits")
    suspend fun tierLimits(): TierLimitsDto

    @GET("developer/api-keys")
    suspend fun listKeys(): ApiKeysResponse

    @POST("developer/api-keys")
    suspend fun createKey(@Body body: ApiKeyCreateRequest): ApiKeyCreateResponse

    /**
     * The Unit return means no response body is converted.
     */
    @DELETE("developer/api-keys/{id}")
    suspend fun deleteKey(@Path("id") id: String)

    @GET("developer/usage")
    suspend fun usage(): UsageDto

    @GET("developer/webhooks")
    suspend fun listWebhooks(): WebhooksResponse

    @POST("developer/webhooks")
    suspend fun createWebhook(@Body body: WebhookUpsertRequest): WebhookDto

    /**
     * Reuses the creation request shape and puts the target id in the path.
     */
    @PUT("developer/webhooks/{id}")
    suspend fun updateWebhook(
        @Path("id") id: String,
        @Body body: WebhookUpsertRequest
    ): WebhookDto

    @DELETE("developer/webhooks/{id}")
    suspend fun deleteWebhook(@Path("id") id: String)
}
