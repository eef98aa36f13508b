/*
 * Puts the constructor's Boolean under Keys.STATUS_VISIBLE in the given MutablePreferences,
 * replacing any stored value.
 */
package com.melletia.app.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

class SetStatusVisibleEdit(private val value: Boolean) {
    suspend operator fun invoke(p: MutablePreferences) {
        p[UserPreferencesRepository.Keys.STATUS_VISIBLE] = value
    }
}
