package com.melletia.app.conference

/**
 * Envelope whose only field is a single conference; module-internal.
 */
internal data class ConferenceResponse(val conference: ConferenceDto)
