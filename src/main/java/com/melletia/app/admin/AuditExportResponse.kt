/*
 * Wraps an exported audit result as one string, with its format and a count.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class AuditExportResponse(
    @SerializedName("data") val data: String? = null,
    @SerializedName("format") val format: String? = null,
    @SerializedName("count") val count: Int = 0,
)
