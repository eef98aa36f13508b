/*
 * Pairs a list of AuditEntryDto records with a total, both defaulting to empty.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class AuditListResponse(
    @SerializedName("logs") val logs: List<AuditEntryDto> = emptyList(),
    @SerializedName("total") val total: Int = 0,
)
