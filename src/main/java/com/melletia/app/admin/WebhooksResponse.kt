package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

/** `{ "webhooks": [...], "validEvents": [...] }`. */
data class WebhooksResponse(
    @SerializedName("webhooks") val webhooks: List<WebhookDto> = emptyList(),
    @SerializedName("validEvents") val validEvents: List<String> = emptyList()
)
