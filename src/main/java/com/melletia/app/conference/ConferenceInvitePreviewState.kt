package com.melletia.app.conference

/**
 * The join screen's view of an invite link: loading, an error, or the conference with its current
 * participants; joining is true while a join runs.
 */
data class ConferenceInvitePreviewState(
    val loading: Boolean = false,
    val error: String? = null,
    val conference: Conference? = null,
    val participants: List<ConferenceParticipant> = emptyList(),
    val joining: Boolean = false,
)
