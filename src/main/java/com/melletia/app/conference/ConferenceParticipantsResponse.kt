package com.melletia.app.conference

/**
 * Envelope whose only field is the participant list.
 */
data class ConferenceParticipantsResponse(val participants: List<ConferenceParticipantDto>)
