package com.melletia.app.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Any of three fields may carry the scannable content; read it through getBestPayload rather than
 * one field.
 */
data class ContactQrResponse(
    val token: String? = null,
    @SerializedName("qr_data") val qrData: String? = null,
    val payload: String? = null,
    @SerializedName("expires_at") val expiresAt: String? = null
) {
    /**
     * Returns the first non-blank value of {@code qr_data}, {@code token} and
     * {@code payload}, in that order, or null if all are blank.
     */
    fun getBestPayload(): String? =
        qrData?.takeIf { it.isNotBlank() }
            ?: token?.takeIf { it.isNotBlank() }
            ?: payload?.takeIf { it.isNotBlank() }
}
