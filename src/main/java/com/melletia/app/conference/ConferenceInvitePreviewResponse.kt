package com.melletia.app.conference

/**
 * Answer of `GET conferences/by-invite/{token}`: the conference and who is in it now.
 */
data class ConferenceInvitePreviewResponse(
    val conference: ConferenceDto,
    val participants: List<ConferenceParticipantDto> = emptyList(),
)
