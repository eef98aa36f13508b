package com.melletia.app.billing

import com.google.gson.annotations.SerializedName

/** Request body for subscribing to a plan tier (@SerializedName for stable wire keys). */
data class SubscribeRequest(
    @SerializedName("tierKey") val tierKey: String?,
)
