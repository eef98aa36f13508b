/*
 * Writes the captured Boolean to Keys.NOTIF_SOUND in the given MutablePreferences, replacing any
 * earlier value.
 */
package com.melletia.app.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

class SetNotifSoundEdit(private val value: Boolean) {
    suspend operator fun invoke(p: MutablePreferences) {
        p[UserPreferencesRepository.Keys.NOTIF_SOUND] = value
    }
}
