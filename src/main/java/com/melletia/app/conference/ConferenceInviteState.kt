/*
 * Immutable state for inviting users to a conference: search query and results, selected user ids,
 * progress flags and outcome messages.
 */
package com.melletia.app.conference

import com.melletia.app.data.remote.dto.SearchUserDto

data class ConferenceInviteState(
    val query: String = "",
    val results: List<SearchUserDto> = emptyList(),
    val searching: Boolean = false,
    val selectedUserIds: Set<String> = emptySet(),
    val sending: Boolean = false,
    val successMessage: String? = null,
    val error: String? = null
)
