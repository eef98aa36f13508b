/*
 * Turns each emission of the stored preference snapshot into a UserPrefs, using a default wherever
 * a key is absent. Every default matches the UserPrefs constructor's default, so an empty store
 * yields UserPrefs().
 */
package com.melletia.app.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.melletia.app.data.preferences.UserPreferencesRepository.Keys

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Maps stored preferences to [UserPrefs]; unknown theme names fall back to AUTO, non-positive revoke days to null. */
internal fun Flow<Preferences>.toUserPrefs(): Flow<UserPrefs> = map { p ->
    UserPrefs(
        themeMode = runCatching {
            // A missing key uses AUTO's name. valueOf throws on a stored name that is not an enum
            // constant, and runCatching turns that into AUTO.
            ThemeMode.valueOf(p[Keys.THEME_MODE] ?: ThemeMode.AUTO.name)
        }.getOrDefault(ThemeMode.AUTO),
        notifPushEnabled = p[Keys.NOTIF_PUSH] ?: true,
        notifSound = p[Keys.NOTIF_SOUND] ?: true,
        notifVibration = p[Keys.NOTIF_VIB] ?: true,
        notifLockScreen = p[Keys.NOTIF_LOCK] ?: false,
        readReceipts = p[Keys.READ_RECEIPTS] ?: true,
        typingIndicators = p[Keys.TYPING] ?: true,
        lastSeenVisible = p[Keys.LAST_SEEN] ?: true,
        profilePhotoVisible = p[Keys.PROFILE_PHOTO_VISIBLE] ?: true,
        statusVisible = p[Keys.STATUS_VISIBLE] ?: true,
        patternDetection = p[Keys.PATTERN_DETECTION] ?: true,
        decoyTrafficVolume = p[Keys.DECOY_VOLUME] ?: "off",
        autoRevokeDays = p[Keys.AUTO_REVOKE_DAYS]?.takeIf { it > 0 },
        onboardingCompleted = p[Keys.ONBOARDING_COMPLETED] ?: false,
    )
}
