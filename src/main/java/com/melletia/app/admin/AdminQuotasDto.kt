/*
 * Holds the admin/quotas response: per-service quotas, an empty list when absent.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class AdminQuotasDto(
    @SerializedName("services") val services: List<ServiceQuotaDto> = emptyList(),
)
