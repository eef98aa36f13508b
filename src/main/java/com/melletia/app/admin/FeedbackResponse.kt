/*
 * Gson wrapper for a feedback list under the key feedback, defaulting to empty.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class FeedbackResponse(
    @SerializedName("feedback") val feedback: List<FeedbackDto> = emptyList()
)
