/*
 * Carries a tier's limits on API keys, daily requests and webhooks; tier may be null, limits
 * default to zero.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class TierLimitsDto(
    @SerializedName("tier")            val tier:            String? = null,
    @SerializedName("apiKeysLimit")    val apiKeysLimit:    Int     = 0,
    @SerializedName("requestsPerDay")  val requestsPerDay:  Long    = 0,
    @SerializedName("webhooksLimit")   val webhooksLimit:   Int     = 0
)
