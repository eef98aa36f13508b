/*
 * Immutable state of a conference list, starting in loading with empty lists.
 */
package com.melletia.app.conference

data class ConferenceListState(
    val loading: Boolean = true,
    val myConferences: List<Conference> = emptyList(),
    val invites: List<Conference> = emptyList(),
    val error: String? = null
)
