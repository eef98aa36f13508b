package com.melletia.app.call

import com.google.gson.annotations.SerializedName

/**
 * Generic ack shape the backend returns from the various `/calls/{id}/...`
 * lifecycle endpoints:
 *
 * ```
 * { "ok": true, "message": "optional human-readable note" }
 * ```
 *
 * Only `ok` is required.
 */
data class CallAckResponse(
    @SerializedName("ok") val ok: Boolean,
    @SerializedName("message") val message: String? = null,
)
