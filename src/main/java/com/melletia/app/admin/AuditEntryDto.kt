/*
 * Holds one audit entry read from JSON; Gson maps each snake_case key, such as actor_id, onto its
 * camelCase property. Only id lacks a default, and every other field defaults to null.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class AuditEntryDto(
    @SerializedName("id") val id: String,
    @SerializedName("action") val action: String? = null,
    @SerializedName("actor_id") val actorId: String? = null,
    @SerializedName("actor_username") val actorUsername: String? = null,
    @SerializedName("subject_type") val subjectType: String? = null,
    @SerializedName("subject_id") val subjectId: String? = null,
    @SerializedName("payload_hash") val payloadHash: String? = null,
    @SerializedName("metadata_hash") val metadataHash: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
)
