package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

// ── Admin: 2FA Stats ──────────────────────────────────────────────────────────

data class TwoFactorStatsDto(
    @SerializedName("totalUsers")        val totalUsers:        Int    = 0,
    @SerializedName("totpEnabled")       val totpEnabled:       Int    = 0,
    @SerializedName("totpDisabled")      val totpDisabled:      Int    = 0,
    @SerializedName("biometricEnabled")  val biometricEnabled:  Int    = 0,
    @SerializedName("backupCodesTotal")  val backupCodesTotal:  Int    = 0,
    @SerializedName("backupCodesUsed")   val backupCodesUsed:   Int    = 0,
    @SerializedName("adoptionRate")      val adoptionRate:      Double = 0.0
)
