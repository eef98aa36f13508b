/*
 * Wraps a list of AuditLogDto records under the logs key, defaulting to empty.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class AuditLogsResponse(
    @SerializedName("logs") val logs: List<AuditLogDto> = emptyList(),
)
