/*
 * Writes the captured Boolean to Keys.TYPING in the passed MutablePreferences, overwriting any
 * earlier value.
 */
package com.melletia.app.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

class SetTypingIndicatorsEdit(private val value: Boolean) {
    suspend operator fun invoke(p: MutablePreferences) {
        p[UserPreferencesRepository.Keys.TYPING] = value
    }
}
