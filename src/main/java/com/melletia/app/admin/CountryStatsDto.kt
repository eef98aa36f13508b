/*
 * Holds per-country statistics read by Gson from the JSON keys named in each field's annotation,
 * one list for each metric.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

/**
 * Users, messages, calls and active counts share CountryStatEntryDto entries, while tier figures
 * use TierByCountryDto; each list defaults to empty.
 */
data class CountryStatsDto(
    @SerializedName("usersByCountry")   val usersByCountry: List<CountryStatEntryDto>   = emptyList(),
    @SerializedName("messagesByCountry") val messagesByCountry: List<CountryStatEntryDto> = emptyList(),
    @SerializedName("callsByCountry")   val callsByCountry: List<CountryStatEntryDto>   = emptyList(),
    @SerializedName("activeByCountry")  val activeByCountry: List<CountryStatEntryDto>  = emptyList(),
    @SerializedName("tierByCountry")    val tierByCountry: List<TierByCountryDto>       = emptyList()
)
