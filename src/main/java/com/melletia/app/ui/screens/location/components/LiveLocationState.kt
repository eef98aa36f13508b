/*
 * Holds one immutable snapshot of live location: the user's point, the peers' points and a sharing
 * flag.
 */
package com.melletia.app.ui.screens.location.components

import com.melletia.app.location.LocationPointDto

/**
 * The defaults mean no point yet, no peers and sharing off.
 */
data class LiveLocationState(
    val me: LocationPointDto? = null,
    val peers: List<LocationPointDto> = emptyList(),
    val sharing: Boolean = false
)
