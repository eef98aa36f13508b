/*
 * Writes mode.name, as a String, under Keys.THEME_MODE in the passed MutablePreferences, replacing
 * any earlier theme value.
 */
package com.melletia.app.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

class SetThemeModeEdit(private val mode: ThemeMode) {
    suspend operator fun invoke(p: MutablePreferences) {
        p[UserPreferencesRepository.Keys.THEME_MODE] = mode.name
    }
}
