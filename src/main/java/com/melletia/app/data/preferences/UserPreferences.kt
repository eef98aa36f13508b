/*
 * Provides the app-wide Preferences DataStore for user settings.
 */
package com.melletia.app.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The delegate yields one DataStore per process for this file name.
 */
val Context.userPreferencesDataStore: DataStore<Preferences> by preferencesDataStore(name = "melletia_user_prefs")
