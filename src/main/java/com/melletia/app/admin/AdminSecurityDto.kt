/*
 * Holds admin security counters that Gson fills from JSON; each SerializedName key repeats its
 * camelCase property name.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

/**
 * All eight counters default to zero, so an instance built with no arguments reads as an all-zero
 * summary.
 */
data class AdminSecurityDto(
    @SerializedName("totpEnabled")     val totpEnabled:      Int = 0,
    @SerializedName("totpDisabled")    val totpDisabled:     Int = 0,
    @SerializedName("biometricEnabled")val biometricEnabled: Int = 0,
    @SerializedName("activeSessions")  val activeSessions:   Int = 0,
    @SerializedName("blacklistedTokens")val blacklistedTokens:Int = 0,
    @SerializedName("recentLogins")    val recentLogins:     Int = 0,
    @SerializedName("backupCodesUsed") val backupCodesUsed:  Int = 0,
    @SerializedName("backupCodesTotal")val backupCodesTotal: Int = 0,
)
