/*
 * Holds one call outcome label with its total count, read through Gson's serialized names.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class CallsByOutcomeDto(
    @SerializedName("outcome") val outcome: String = "",
    @SerializedName("total") val total: Long = 0L,
)
