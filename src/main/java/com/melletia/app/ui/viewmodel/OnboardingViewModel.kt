/*
 * Exposes whether onboarding is done as a StateFlow read from the preferences repository, and lets
 * the UI record completion through a coroutine launched in the view model's scope.
 */
package com.melletia.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melletia.app.data.preferences.UserPreferencesRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class OnboardingViewModel @Inject constructor(
    private val repo: UserPreferencesRepository,
) : ViewModel() {

    /**
     * Reads false until prefs first emits, so a user who has finished onboarding can briefly see
     * false; upstream collection stops 5 s after the last subscriber leaves.
     */
    val onboardingCompleted: StateFlow<Boolean> = repo.prefs
        .map { it.onboardingCompleted }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    fun markCompleted(): Job = viewModelScope.launch {
        repo.setOnboardingCompleted(true)
    }
}
