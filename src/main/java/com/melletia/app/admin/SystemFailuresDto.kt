/*
 * Holds three Long failure counters that Gson maps from matching JSON keys, each defaulting to
 * zero.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class SystemFailuresDto(
    @SerializedName("wsFailures")      val wsFailures:      Long = 0,
    @SerializedName("uploadFailures")  val uploadFailures:  Long = 0,
    @SerializedName("decryptFailures") val decryptFailures: Long = 0
)
