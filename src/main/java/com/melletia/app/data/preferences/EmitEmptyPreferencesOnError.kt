package com.melletia.app.data.preferences

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences

import kotlinx.coroutines.flow.FlowCollector

/**
 * The error is neither rethrown nor logged, so readers get defaults instead of a failed flow.
 */
private suspend fun emitEmptyPreferencesOnError(collector: FlowCollector<Preferences>, e: Throwable) {
    // On any read failure, emit empty preferences so defaults are used.
    collector.emit(emptyPreferences())
}
