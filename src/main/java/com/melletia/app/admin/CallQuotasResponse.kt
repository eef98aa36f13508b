package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

/**
 * Response-Wrapper für die Call-Kontingente; enthält nur `stats`.
 */
data class CallQuotasResponse(
    @SerializedName("stats") val stats: List<CallQuotaDto> = emptyList()
)
