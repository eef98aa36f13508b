/*
 * Pairs a country and tier with a count; absent JSON keys keep empty-string or zero defaults.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class TierByCountryDto(
    @SerializedName("country") val country: String = "",
    @SerializedName("tier")    val tier:    String = "",
    @SerializedName("count")   val count:   Int    = 0
)
