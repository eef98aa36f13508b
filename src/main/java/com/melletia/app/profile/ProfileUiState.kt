/*
 * Holds one immutable snapshot of profile data, progress flags and optional message and error
 * texts.
 */
package com.melletia.app.profile

/**
 * With all defaults it is an idle, empty state: null profile, empty lists, false flags.
 */
data class ProfileUiState(
    val profile: UserProfileDto? = null,
    val sessions: List<SessionDto> = emptyList(),
    val devices: List<DeviceDto> = emptyList(),
    val biometricEnabled: Boolean = false,
    val loading: Boolean = false,
    val uploadingAvatar: Boolean = false,
    val message: String? = null,
    val error: String? = null
)
