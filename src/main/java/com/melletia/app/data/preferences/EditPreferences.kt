/*
 * Applies a block to the repository's preferences inside a single DataStore edit transaction.
 */
package com.melletia.app.data.preferences

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.edit

private suspend fun UserPreferencesRepository.editPreferences(block: (MutablePreferences) -> Unit) {
    store.edit { prefs -> block(prefs) }
}
