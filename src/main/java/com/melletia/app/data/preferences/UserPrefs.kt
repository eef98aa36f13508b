/*
 * Holds the user's settings as one immutable value whose defaults fill any field not given, and
 * builds from it the DTO sent to the remote side.
 */
package com.melletia.app.data.preferences

import com.melletia.app.data.remote.dto.UserPreferencesDto

data class UserPrefs(
    val themeMode: ThemeMode = ThemeMode.AUTO,
    val notifPushEnabled: Boolean = true,
    val notifSound: Boolean = true,
    val notifVibration: Boolean = true,
    val notifLockScreen: Boolean = false,
    val readReceipts: Boolean = true,
    val typingIndicators: Boolean = true,
    val lastSeenVisible: Boolean = true,
    val profilePhotoVisible: Boolean = true,
    val statusVisible: Boolean = true,
    val patternDetection: Boolean = true,
    val decoyTrafficVolume: String = "off",
    val autoRevokeDays: Int? = null,
    val onboardingCompleted: Boolean = false,
) {
    /**
     * Theme goes out as the lowercased enum name, so AUTO becomes "auto". The two visibility flags
     * become "everyone" or "nobody", and pattern detection becomes "on" or "off".
     * onboardingCompleted is left out of the DTO.
     */
    fun toDto(): UserPreferencesDto = UserPreferencesDto(
        theme = themeMode.name.lowercase(),
        notificationsEnabled = notifPushEnabled,
        soundEnabled = notifSound,
        vibrationEnabled = notifVibration,
        lockScreenNotifications = notifLockScreen,
        readReceipts = readReceipts,
        typingIndicators = typingIndicators,
        lastSeenVisible = lastSeenVisible,
        profilePhotoVisible = if (profilePhotoVisible) "everyone" else "nobody",
        statusVisible = if (statusVisible) "everyone" else "nobody",
        patternDetection = if (patternDetection) "on" else "off",
        decoyTrafficVolume = decoyTrafficVolume,
        autoRevokeDays = autoRevokeDays,
    )
}
