/*
 * Describes an invite preview, with every field nullable so that missing keys simply stay null.
 */
package com.melletia.app.data.remote.dto

data class InvitePreviewResponse(
    val valid: Boolean? = null,
    val inviterName: String? = null,
    val inviterEmail: String? = null,
    val orgName: String? = null,
    val inviteeEmail: String? = null,
)
