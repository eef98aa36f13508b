/*
 * Writes the auto-revoke day count under its key, storing null as 0.
 */
package com.melletia.app.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

private fun setAutoRevokeDaysEdit(days: Int?, prefs: MutablePreferences) {
    prefs[UserPreferencesRepository.Keys.AUTO_REVOKE_DAYS] = days ?: 0
}
