package com.melletia.app.billing

import com.google.gson.annotations.SerializedName

/** One plan tier with its prices and limits. */
data class PlanDto(
    @SerializedName("key") val key: String,
    @SerializedName("label") val label: String,
    @SerializedName("priceMonthly") val priceMonthly: Double = 0.0,
    @SerializedName("priceYearly") val priceYearly: Double = 0.0,
    @SerializedName("currency") val currency: String = "EUR",
    @SerializedName("messagesPerDay") val messagesPerDay: Int = 0,
    @SerializedName("callsPerDay") val callsPerDay: Int = 0,
    @SerializedName("minutesPerDay") val minutesPerDay: Int = 0,
    @SerializedName("storageBytes") val storageBytes: Long = 0,
    @SerializedName("maxDevices") val maxDevices: Int = 0,
    @SerializedName("maxGroupMembers") val maxGroupMembers: Int = 0,
    @SerializedName("apiKeysLimit") val apiKeysLimit: Int = 0,
    @SerializedName("apiRequestsPerDay") val apiRequestsPerDay: Int = 0,
    @SerializedName("webhooksLimit") val webhooksLimit: Int = 0,
)
