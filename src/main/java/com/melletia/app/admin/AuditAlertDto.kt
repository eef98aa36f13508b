/*
 * Gson model of one audit alert, where every field is nullable.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class AuditAlertDto(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("severity")
    val severity: String? = null,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("created_at")
    val createdAt: String? = null
)
