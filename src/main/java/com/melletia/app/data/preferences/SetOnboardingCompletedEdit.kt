/*
 * Sets Keys.ONBOARDING_COMPLETED in the passed MutablePreferences to the Boolean captured at
 * construction, replacing any prior value.
 */
package com.melletia.app.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

class SetOnboardingCompletedEdit(private val value: Boolean) {
    suspend operator fun invoke(p: MutablePreferences) {
        p[UserPreferencesRepository.Keys.ONBOARDING_COMPLETED] = value
    }
}
