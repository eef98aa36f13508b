/*
 * Writes the given string unchanged under the DECOY_VOLUME preferences key.
 */
package com.melletia.app.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

private fun setDecoyTrafficVolumeEdit(v: String, prefs: MutablePreferences) {
    prefs[UserPreferencesRepository.Keys.DECOY_VOLUME] = v
}
