package com.melletia.app.canary

import com.google.gson.annotations.SerializedName

/**
 * Data Transfer Objects para a API pública de canary.
 */

data class CanaryDto(
    @SerializedName("id") val id: String,
    @SerializedName("statement") val statement: String,
    @SerializedName("valid_from") val validFrom: String? = null,
    @SerializedName("valid_until") val validUntil: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("signature_hash") val signatureHash: String? = null
)
