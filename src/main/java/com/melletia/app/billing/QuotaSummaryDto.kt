package com.melletia.app.billing

import com.google.gson.annotations.SerializedName

/** Usage against the plan caps. */
data class QuotaSummaryDto(
    @SerializedName("storage_used") val storageUsed: Long = 0L,
    @SerializedName("storage_limit") val storageLimit: Long = 0L,
    @SerializedName("messages_sent") val messagesSent: Int = 0,
    @SerializedName("messages_limit") val messagesLimit: Int = 0,
)
