/*
 * Models the billing status response; every parameter has a default, so an absent field reads as
 * false or null.
 */
package com.melletia.app.billing

import com.google.gson.annotations.SerializedName

data class BillingStatusDto(
    @SerializedName("configured") val configured: Boolean = false,
    @SerializedName("plan") val plan: String? = null,
    @SerializedName("renewsAt") val renewsAt: String? = null,
    @SerializedName("status") val status: String? = null,
)
