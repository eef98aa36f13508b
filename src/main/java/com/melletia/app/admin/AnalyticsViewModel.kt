/*
 * Loads admin analytics into one StateFlow that the screen observes. load() works out a date
 * window. Then, in a single coroutine, it requests the overview and the activity, sessions,
 * messages and calls for that window, one after another. Each success is merged into the state as
 * it arrives.
 */
package com.melletia.app.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDate
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

data class AnalyticsUiState(
    val days: Int = 7,
    val overview: AnalyticsOverviewDto? = null,
    val activity: List<UserActivityPointDto> = emptyList(),
    val sessions: List<SessionPointDto> = emptyList(),
    val messages: MessageStatsDto? = null,
    val calls: CallStatsDto? = null,
    val loading: Boolean = false,
    val error: String? = null,
)

/** Admin analytics: the overview and the last [AnalyticsUiState.days] days of activity. */
@HiltViewModel
class AnalyticsViewModel @Inject constructor(
    private val repository: AnalyticsRepository
) : ViewModel() {

    private val _state = MutableStateFlow(AnalyticsUiState())
    val state: StateFlow<AnalyticsUiState> = _state.asStateFlow()

    /**
     * Called without an argument, load() reuses the last requested window; the first default is 7
     * days.
     */
    fun load(days: Int = _state.value.days) {
        // Both bounds are ISO yyyy-MM-dd strings, fixed before the coroutine starts. With days =
        // 7, start is today minus seven days and end is today.
        val end = LocalDate.now().toString()
        val start = LocalDate.now().minusDays(days.toLong()).toString()
        viewModelScope.launch {
            // An error message from an earlier load disappears as soon as a new load begins.
            _state.value = _state.value.copy(days = days, loading = true, error = null)
            // A failed request only sets error, and the requests after it still run. That section
            // keeps its old value, and error ends up holding the message of the last failure.
            val fail: (Throwable) -> Unit = { _state.value = _state.value.copy(error = it.message) }
            repository.overview().onSuccess { _state.value = _state.value.copy(overview = it) }.onFailure(fail)
            repository.userActivity(start, end).onSuccess { _state.value = _state.value.copy(activity = it) }.onFailure(fail)
            repository.sessions(start, end).onSuccess { _state.value = _state.value.copy(sessions = it) }.onFailure(fail)
            repository.messages(start, end).onSuccess { _state.value = _state.value.copy(messages = it) }.onFailure(fail)
            repository.calls(start, end).onSuccess { _state.value = _state.value.copy(calls = it) }.onFailure(fail)
            // loading is cleared only after all five requests have returned, whatever their
            // outcome.
            _state.value = _state.value.copy(loading = false)
        }
    }
}
