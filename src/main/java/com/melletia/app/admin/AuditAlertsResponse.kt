/*
 * Gson model of the alerts reply: the alert list plus separate critical and warning counts as
 * sent.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class AuditAlertsResponse(
    @SerializedName("alerts")
    val alerts: List<AuditAlertDto> = emptyList(),
    @SerializedName("criticalCount")
    val criticalCount: Int = 0,
    @SerializedName("warningCount")
    val warningCount: Int = 0
)
