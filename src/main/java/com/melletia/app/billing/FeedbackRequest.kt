/*
 * Body for rating feedback: a required integer rating with an optional comment.
 */
package com.melletia.app.billing

import com.google.gson.annotations.SerializedName

data class FeedbackRequest(
    @SerializedName("rating") val rating: Int,
    @SerializedName("comment") val comment: String? = null
)
