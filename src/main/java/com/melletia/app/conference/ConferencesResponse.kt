/*
 * Holds a list of conference DTOs as one response object.
 */
package com.melletia.app.conference

data class ConferencesResponse(
    val conferences: List<ConferenceDto>,
)
