/*
 * Gson-mapped call record whose id and status may both be null.
 */
package com.melletia.app.call

import com.google.gson.annotations.SerializedName

data class CreateCallData(
    @SerializedName("id") val id: String?,
    @SerializedName("status") val status: String?
)
