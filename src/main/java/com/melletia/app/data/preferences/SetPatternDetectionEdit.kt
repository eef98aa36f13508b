/*
 * Sets Keys.PATTERN_DETECTION in the passed MutablePreferences to the constructor's Boolean;
 * invoking twice just rewrites the same value.
 */
package com.melletia.app.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

class SetPatternDetectionEdit(private val value: Boolean) {
    suspend operator fun invoke(p: MutablePreferences) {
        p[UserPreferencesRepository.Keys.PATTERN_DETECTION] = value
    }
}
