package com.melletia.app.billing

import com.google.gson.annotations.SerializedName

/** Response carrying the billing portal URL. */
data class PortalResponse(
    @SerializedName("url") val url: String? = null,
)
