package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

/** Plano de subscrição. */
data class PlanDto(
    @SerializedName(value = "id")
    val id: String,
    @SerializedName(value = "name")
    val name: String,
    @SerializedName(value = "price")
    val price: Double = 0.0,
    @SerializedName(value = "active")
    val active: Boolean = true,
    @SerializedName(value = "key")
    val key: String? = null,
    @SerializedName(value = "label")
    val label: String? = null,
    @SerializedName(value = "currency")
    val currency: String? = null,
    @SerializedName(value = "priceMonthly")
    val priceMonthly: Double = 0.0,
    @SerializedName(value = "priceYearly")
    val priceYearly: Double = 0.0,
    @SerializedName(value = "messagesPerDay")
    val messagesPerDay: Long = 0,
    @SerializedName(value = "callsPerDay")
    val callsPerDay: Long = 0,
    @SerializedName(value = "minutesPerDay")
    val minutesPerDay: Long = 0,
    @SerializedName(value = "storageBytes")
    val storageBytes: Long = 0,
    @SerializedName(value = "maxDevices")
    val maxDevices: Int = 3,
    @SerializedName(value = "maxGroupMembers")
    val maxGroupMembers: Int = 256,
    @SerializedName(value = "features")
    val features: List<String> = emptyList(),
    @SerializedName(value = "isActive")
    val isActive: Boolean = true,
)
