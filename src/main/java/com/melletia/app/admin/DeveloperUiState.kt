package com.melletia.app.admin

/**
 * Immutable developer screen state: nullable fields default to null and lists to empty, so a new
 * instance holds no loaded data, no error and loading false.
 */
data class DeveloperUiState(
    val keys: List<ApiKeyDto> = emptyList(),
    val webhooks: List<WebhookDto> = emptyList(),
    val usage: UsageDto? = null,
    val limits: TierLimitsDto? = null,
    val validScopes: List<String> = emptyList(),
    val validEvents: List<String> = emptyList(),
    val newKey: String? = null,
    val loading: Boolean = false,
    val error: String? = null
)
