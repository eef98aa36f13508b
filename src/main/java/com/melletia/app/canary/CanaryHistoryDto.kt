/*
 * Holds the list of past canary statements read from the JSON history key.
 */
package com.melletia.app.canary

import com.google.gson.annotations.SerializedName

data class CanaryHistoryDto(
    @SerializedName("history") val history: List<CanaryDto> = emptyList()
)
