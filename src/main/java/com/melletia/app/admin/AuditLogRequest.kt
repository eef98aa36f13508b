/*
 * Carries an audit action with optional subject and hash fields, where only action is required.
 * Its JSON keys are camelCase, unlike the snake_case keys of AuditEntryDto.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class AuditLogRequest(
    @SerializedName("action") val action: String,
    @SerializedName("subjectType") val subjectType: String? = null,
    @SerializedName("subjectId") val subjectId: String? = null,
    @SerializedName("payloadEncrypted") val payloadEncrypted: String? = null,
    @SerializedName("payloadHash") val payloadHash: String? = null,
    @SerializedName("metadataHash") val metadataHash: String? = null,
)
