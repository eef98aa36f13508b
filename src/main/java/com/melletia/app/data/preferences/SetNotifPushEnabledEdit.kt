/*
 * Writes the given flag under NOTIF_PUSH, replacing any earlier stored value.
 */
package com.melletia.app.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

private fun setNotifPushEnabledEdit(v: Boolean, prefs: MutablePreferences) {
    prefs[UserPreferencesRepository.Keys.NOTIF_PUSH] = v
}
