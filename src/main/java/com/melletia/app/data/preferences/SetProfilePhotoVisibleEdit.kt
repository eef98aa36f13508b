/*
 * Puts the constructor's Boolean under Keys.PROFILE_PHOTO_VISIBLE in the given MutablePreferences,
 * replacing any value already stored there.
 */
package com.melletia.app.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

class SetProfilePhotoVisibleEdit(private val value: Boolean) {
    suspend operator fun invoke(p: MutablePreferences) {
        p[UserPreferencesRepository.Keys.PROFILE_PHOTO_VISIBLE] = value
    }
}
