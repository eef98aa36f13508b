package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

/**
 * Billing-Summary (MRR / aktive Abos).
 *
 * Solange keine Werte geliefert werden, gelten die Defaults
 * `{status:"not_configured", mrr:0, activeSubscriptions:0, currency:"EUR"}`.
 */
data class BillingSummaryDto(
    @SerializedName("status") val status: String = "not_configured",
    @SerializedName("provider") val provider: String? = null,
    @SerializedName("currency") val currency: String = "EUR",
    @SerializedName("mrr") val mrr: Double = 0.0,
    @SerializedName("activeSubscriptions") val activeSubscriptions: Int = 0
)
