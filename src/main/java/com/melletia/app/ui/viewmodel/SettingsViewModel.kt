/*
 * Exposes the user's preferences to the settings screen and forwards each setting change to
 * UserPreferencesRepository. The repository's preference flow is shared while it has collectors,
 * stays active five seconds after the last one leaves, and reads as UserPrefs defaults until the
 * repository first emits. A remote sync starts once when the ViewModel is created, can be run
 * again on demand, and is reported through isSyncing. Each setter launches its write in
 * viewModelScope and returns the Job, so the write happens asynchronously and is cancelled when
 * the ViewModel is cleared.
 */
package com.melletia.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melletia.app.data.preferences.ThemeMode
import com.melletia.app.data.preferences.UserPreferencesRepository
import com.melletia.app.data.preferences.UserPrefs
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val repo: UserPreferencesRepository
) : ViewModel() {

    /** Repository preferences, starting from default values until the first emission. */
    val prefs: StateFlow<UserPrefs> = repo.prefs
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), UserPrefs())

    /**
     * Private mutable backing flag; syncPreferences is its only writer.
     */
    private val _isSyncing = MutableStateFlow(false)
    val isSyncing: StateFlow<Boolean> = _isSyncing.asStateFlow()

    /**
     * Starts a sync at construction; the returned Job is not kept.
     */
    init { syncPreferences() }

    /** Syncs preferences from the remote source, flagging the sync while it runs. */
    fun syncPreferences() = viewModelScope.launch {
        _isSyncing.value = true
        repo.syncFromRemote()
        // Runs only after syncFromRemote returns normally; an exception or cancellation leaves the
        // flag true.
        _isSyncing.value = false
    }

    // ── Theme ──────────────────────────────────────────
    fun setThemeMode(mode: ThemeMode)           = viewModelScope.launch { repo.setThemeMode(mode) }

    // ── Notifications ──────────────────────────────────
    fun setNotifPushEnabled(v: Boolean)         = viewModelScope.launch { repo.setNotifPushEnabled(v) }
    fun setNotifSound(v: Boolean)               = viewModelScope.launch { repo.setNotifSound(v) }
    fun setNotifVibration(v: Boolean)           = viewModelScope.launch { repo.setNotifVibration(v) }
    fun setNotifLockScreen(v: Boolean)          = viewModelScope.launch { repo.setNotifLockScreen(v) }

    // ── Privacy & Security ─────────────────────────────
    fun setReadReceipts(v: Boolean)             = viewModelScope.launch { repo.setReadReceipts(v) }
    fun setTypingIndicators(v: Boolean)         = viewModelScope.launch { repo.setTypingIndicators(v) }
    fun setLastSeenVisible(v: Boolean)          = viewModelScope.launch { repo.setLastSeenVisible(v) }
    fun setProfilePhotoVisible(v: Boolean)      = viewModelScope.launch { repo.setProfilePhotoVisible(v) }
    fun setStatusVisible(v: Boolean)            = viewModelScope.launch { repo.setStatusVisible(v) }
    fun setPatternDetection(v: Boolean)         = viewModelScope.launch { repo.setPatternDetection(v) }
    /**
     * The string is forwarded without any checks here.
     */
    fun setDecoyTrafficVolume(v: String)        = viewModelScope.launch { repo.setDecoyTrafficVolume(v) }
    /**
     * A null day count is forwarded unchanged to the repository.
     */
    fun setAutoRevokeDays(days: Int?)           = viewModelScope.launch { repo.setAutoRevokeDays(days) }
}
