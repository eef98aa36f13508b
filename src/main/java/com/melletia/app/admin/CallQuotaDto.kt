package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

/**
 * Call-Kontingent je Tier.
 *
 * Alle Felder defensiv mit Defaults.
 */
data class CallQuotaDto(
    @SerializedName("tier") val tier: String = "",
    @SerializedName("users") val users: Int = 0,
    @SerializedName("callsUsed") val callsUsed: Int = 0,
    @SerializedName("callsLimit") val callsLimit: Int = 0,
    @SerializedName("minutesUsed") val minutesUsed: Int = 0,
    @SerializedName("minutesLimit") val minutesLimit: Int = 0
)
