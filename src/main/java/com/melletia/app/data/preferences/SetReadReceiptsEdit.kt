/*
 * Puts the constructor's Boolean under Keys.READ_RECEIPTS in the given MutablePreferences,
 * replacing any stored value.
 */
package com.melletia.app.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

class SetReadReceiptsEdit(private val value: Boolean) {
    suspend operator fun invoke(p: MutablePreferences) {
        p[UserPreferencesRepository.Keys.READ_RECEIPTS] = value
    }
}
