package com.melletia.app.billing

import com.google.gson.annotations.SerializedName

/** Response carrying the subscription URL. */
data class SubscribeResponse(
    @SerializedName("url") val url: String? = null,
)
