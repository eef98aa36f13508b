/*
 * Request body carrying only the resolved state for a feedback update.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class FeedbackUpdateRequest(
    @SerializedName("resolved") val resolved: Boolean
)
