/*
 * Describes one participant: id and username are required, display fields optional.
 */
package com.melletia.app.data.remote.dto

data class ParticipantDto(
    val id: String,
    val username: String,
    val displayName: String? = null,
    val avatarUrl: String? = null,
)
