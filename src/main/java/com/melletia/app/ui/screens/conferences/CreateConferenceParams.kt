/*
 * Groups a new conference's settings; description, participant cap and schedule time may be null.
 */
package com.melletia.app.ui.screens.conferences

data class CreateConferenceParams(
    val name: String,
    val description: String?,
    val maxParticipants: Int?,
    val waitingRoomEnabled: Boolean,
    val e2eeEnabled: Boolean,
    val scheduledAt: String?,
)
