/*
 * Writes the given flag under LAST_SEEN, replacing any earlier stored value.
 */
package com.melletia.app.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

private fun setLastSeenVisibleEdit(v: Boolean, prefs: MutablePreferences) {
    prefs[UserPreferencesRepository.Keys.LAST_SEEN] = v
}
