/*
 * A shorter audit record than AuditEntryDto: actor and resource are single strings, and only id
 * lacks a null default.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class AuditLogDto(
    @SerializedName("id") val id: String,
    @SerializedName("action") val action: String? = null,
    @SerializedName("actor") val actor: String? = null,
    @SerializedName("resource") val resource: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
)
