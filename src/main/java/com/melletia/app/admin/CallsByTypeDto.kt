/*
 * Holds one call type label with its total count, read through Gson's serialized names.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class CallsByTypeDto(
    @SerializedName("type") val type: String = "",
    @SerializedName("total") val total: Long = 0L,
)
