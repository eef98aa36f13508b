/*
 * Body for a panic trigger. The reason may be null, and silent defaults to true.
 */
package com.melletia.app.panic

import com.google.gson.annotations.SerializedName

data class PanicTriggerRequest(
    @SerializedName("reason") val reason: String? = null,
    @SerializedName("silent") val silent: Boolean = true
)
