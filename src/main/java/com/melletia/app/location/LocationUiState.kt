package com.melletia.app.location

/** State of the live-location map: my user id, the active sharers, the history and the live session. */
data class LocationUiState(
    val selfUserId: String? = null,
    val loading: Boolean = false,
    val error: String? = null,
    val activePoints: List<LocationPointDto> = emptyList(),
    val history: List<LocationPointDto> = emptyList(),
    val liveRunning: Boolean = false,
)
