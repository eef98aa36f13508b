/*
 * A Gson-mapped error alert summary with per-code totals; every field has a default, so a missing
 * JSON field keeps it.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class ErrorAlertsDto(
    @SerializedName("since") val since: String = "",
    @SerializedName("total") val total: Long = 0,
    @SerializedName("codes") val codes: List<ErrorCodeDto> = emptyList()
)
