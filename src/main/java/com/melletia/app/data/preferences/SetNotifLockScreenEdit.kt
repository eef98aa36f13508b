/*
 * Writes the given flag under NOTIF_LOCK, replacing any earlier stored value.
 */
package com.melletia.app.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

private fun setNotifLockScreenEdit(v: Boolean, prefs: MutablePreferences) {
    prefs[UserPreferencesRepository.Keys.NOTIF_LOCK] = v
}
