package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

/** Create or update body for a webhook. */
data class WebhookUpsertRequest(
    @SerializedName("url") val url: String,
    @SerializedName("events") val events: List<String>,
    @SerializedName("isActive") val isActive: Boolean = true
)
