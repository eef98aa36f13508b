package com.melletia.app.billing

import com.google.gson.annotations.SerializedName

/**
 * Response shape:
 * ```
 * {
 *   "subscription": { ... }  | null,
 *   "history":      [ ... ]
 * }
 * ```
 */
data class SubscriptionResponse(
	@SerializedName("subscription") val subscription: SubscriptionDto? = null,
	@SerializedName("history")      val history: List<SubscriptionDto> = emptyList(),
)
