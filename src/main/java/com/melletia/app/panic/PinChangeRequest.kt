/*
 * Gson body holding the current PIN and a new one, keyed currentPin and newPin.
 */
package com.melletia.app.panic

import com.google.gson.annotations.SerializedName

data class PinChangeRequest(
    @SerializedName("currentPin") val currentPin: String,
    @SerializedName("newPin") val newPin: String
)
