package com.melletia.app.conference

/**
 * Envelope whose only field is a single conference.
 */
data class ConferenceResponse(val conference: ConferenceDto)
