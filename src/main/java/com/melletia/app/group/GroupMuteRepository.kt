package com.melletia.app.group

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Names the preferences file; changing it loses stored mute settings.
 */
private val Context.groupMuteDataStore: DataStore<Preferences> by preferencesDataStore(name = "melletia_group_mute")
