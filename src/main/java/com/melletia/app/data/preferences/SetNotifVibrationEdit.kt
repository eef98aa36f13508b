/*
 * Writes the captured Boolean to Keys.NOTIF_VIB in the passed MutablePreferences, overwriting
 * whatever was stored there.
 */
package com.melletia.app.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

class SetNotifVibrationEdit(private val value: Boolean) {
    suspend operator fun invoke(p: MutablePreferences) {
        p[UserPreferencesRepository.Keys.NOTIF_VIB] = value
    }
}
