/*
 * Wraps each developer API call for keys, webhooks, usage and tier limits in runCatching, so
 * failures reach callers as a failed Result rather than a thrown exception.
 */
package com.melletia.app.admin

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class DeveloperRepository @Inject constructor(
    private val api: DeveloperApi,
) {
    suspend fun keys(): Result<ApiKeysResponse> = runCatching { api.listKeys() }
    /**
     * An empty scopes list is sent as null in the request, while createWebhook passes its events
     * list through even when it is empty.
     */
    suspend fun createKey(label: String, scopes: List<String>): Result<ApiKeyCreateResponse> =
        runCatching { api.createKey(ApiKeyCreateRequest(label, scopes.ifEmpty { null })) }
    suspend fun deleteKey(id: String): Result<Unit> = runCatching { api.deleteKey(id) }
    suspend fun webhooks(): Result<WebhooksResponse> = runCatching { api.listWebhooks() }
    suspend fun createWebhook(url: String, events: List<String>): Result<WebhookDto> =
        runCatching { api.createWebhook(WebhookUpsertRequest(url, events)) }
    suspend fun deleteWebhook(id: String): Result<Unit> = runCatching { api.deleteWebhook(id) }
    suspend fun usage(): Result<UsageDto> = runCatching { api.usage() }
    suspend fun tierLimits(): Result<TierLimitsDto> = runCatching { api.tierLimits() }
}
