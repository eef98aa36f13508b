/*
 * Copies a remote preferences DTO into a mutable DataStore preferences map, writing only the
 * fields that are non-null, so a field missing from the remote copy keeps its local value. String
 * settings are stored in local form: the theme as a ThemeMode name, and visibility strings as
 * booleans.
 */
package com.melletia.app.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

import com.melletia.app.data.remote.dto.UserPreferencesDto

internal fun applyRemoteToLocal(dto: UserPreferencesDto, p: MutablePreferences) {
    // The theme is uppercased and matched to a ThemeMode; an unknown value such as "midnight"
    // makes valueOf throw, and runCatching turns that into AUTO.
    dto.theme?.let { p[UserPreferencesRepository.Keys.THEME_MODE] = runCatching { ThemeMode.valueOf(it.uppercase()) }.getOrDefault(ThemeMode.AUTO).name }
    dto.notificationsEnabled?.let { p[UserPreferencesRepository.Keys.NOTIF_PUSH] = it }
    dto.soundEnabled?.let { p[UserPreferencesRepository.Keys.NOTIF_SOUND] = it }
    dto.vibrationEnabled?.let { p[UserPreferencesRepository.Keys.NOTIF_VIB] = it }
    dto.lockScreenNotifications?.let { p[UserPreferencesRepository.Keys.NOTIF_LOCK] = it }
    dto.readReceipts?.let { p[UserPreferencesRepository.Keys.READ_RECEIPTS] = it }
    dto.typingIndicators?.let { p[UserPreferencesRepository.Keys.TYPING] = it }
    dto.lastSeenVisible?.let { p[UserPreferencesRepository.Keys.LAST_SEEN] = it }
    // Any value other than exactly "nobody" counts as visible, so "contacts" is stored as true.
    dto.profilePhotoVisible?.let { p[UserPreferencesRepository.Keys.PROFILE_PHOTO_VISIBLE] = it != "nobody" }
    dto.statusVisible?.let { p[UserPreferencesRepository.Keys.STATUS_VISIBLE] = it != "nobody" }
    // Only the exact string "off" stores false; every other string stores true.
    dto.patternDetection?.let { p[UserPreferencesRepository.Keys.PATTERN_DETECTION] = it != "off" }
    dto.decoyTrafficVolume?.let { p[UserPreferencesRepository.Keys.DECOY_VOLUME] = it }
    dto.autoRevokeDays?.let { p[UserPreferencesRepository.Keys.AUTO_REVOKE_DAYS] = it }
}
