/*
 * Holds an immutable snapshot of session and device lists, a loading flag and optional texts; the
 * defaults give an empty, idle screen.
 */
package com.melletia.app.ui.viewmodel

import com.melletia.app.profile.DeviceDto
import com.melletia.app.profile.SessionDto

data class SessionsUiState(
    val sessions: List<SessionDto> = emptyList(),
    val devices: List<DeviceDto> = emptyList(),
    val loading: Boolean = false,
    val message: String? = null,
    val error: String? = null
)
