/*
 * Models one subscription record parsed by Gson from snake_case JSON keys; every field is a
 * nullable String defaulting to null, so missing keys stay null.
 */
package com.melletia.app.billing

import com.google.gson.annotations.SerializedName

data class SubscriptionDto(
	@SerializedName("id")                   val id: String? = null,
	@SerializedName("tier_key")             val tierKey: String? = null,
	@SerializedName("provider")             val provider: String? = null,
	@SerializedName("status")               val status: String? = null,
	@SerializedName("current_period_start") val currentPeriodStart: String? = null,
	@SerializedName("current_period_end")   val currentPeriodEnd: String? = null,
	@SerializedName("cancelled_at")         val cancelledAt: String? = null,
	@SerializedName("created_at")           val createdAt: String? = null,
) {
	/**
	 * FREE_DEFAULT fills only tierKey and status; id, period bounds and timestamps remain null.
	 */
	companion object {
		/** Snapshot mínimo cuando el backend no devolvió sub (free). */
		val FREE_DEFAULT = SubscriptionDto(tierKey = "free", status = "active")
	}
}
