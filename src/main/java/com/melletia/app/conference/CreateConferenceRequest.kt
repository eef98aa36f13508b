/*
 * Carries the settings for a new conference; only name is required, and every other field defaults
 * to null, false or an empty list.
 */
package com.melletia.app.conference

data class CreateConferenceRequest(
    val name: String,
    val description: String? = null,
    val isLocked: Boolean = false,
    val waitingRoomEnabled: Boolean = false,
    val maxParticipants: Int? = null,
    val invitedUserIds: List<String> = emptyList(),
    val scheduledAt: String? = null,
    val isE2eeEnabled: Boolean = false,
)
