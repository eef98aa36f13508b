/*
 * Body for a free-text feedback message; category and contact email are optional and default to
 * null.
 */
package com.melletia.app.billing

import com.google.gson.annotations.SerializedName

data class FeedbackMessageRequest(
    @SerializedName("message") val message: String,
    @SerializedName("category") val category: String? = null,
    @SerializedName("contactEmail") val contactEmail: String? = null
)
