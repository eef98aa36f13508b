/*
 * Wraps the admin/billing summary, which is null when absent.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class AdminBillingDto(
    @SerializedName("billing") val billing: BillingSummaryDto? = null,
)
