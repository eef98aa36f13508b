/*
 * Groups one service's per-tier quota rows under a shared unit string. Missing keys fall back to
 * empty values.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class ServiceQuotaDto(
    @SerializedName("service") val service: String = "",
    @SerializedName("unit") val unit: String = "",
    @SerializedName("stats") val stats: List<ServiceQuotaRowDto> = emptyList(),
)
