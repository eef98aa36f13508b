package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

// ── DTOs ──────────────────────────────────────────────────────────────────────

data class TierDistributionDto(
    @SerializedName("tier")  val tier: String = "",
    @SerializedName("count") val count: Int   = 0
)
