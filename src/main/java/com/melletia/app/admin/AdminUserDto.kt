package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

// ─── Users ───────────────────────────────────────────────────────────────────

data class AdminUserDto(
    @SerializedName("id") val id: String,
    @SerializedName("username") val username: String? = null,
    @SerializedName("email") val email: String? = null,
    @SerializedName("status") val status: String? = null,
    @SerializedName("plan") val plan: String? = null,
    @SerializedName("subscription_tier") val subscriptionTier: String? = null,
    @SerializedName("custom_storage_quota") val customStorageQuota: Long? = null,
    @SerializedName("max_devices") val maxDevices: Int? = null,
    @SerializedName("country") val country: String? = null,
)
