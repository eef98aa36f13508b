package com.melletia.app.call

import com.google.gson.annotations.SerializedName

/**
 * Request body carrying a call's new status.
 */
data class UpdateCallStatusRequest(
    @SerializedName("status") val status: String,
)
