/*
 * Loads the admin audit log and its alerts into one StateFlow and requests exports. load() runs
 * the list request and then the alerts request within one coroutine. export() runs on its own and
 * only touches export and error.
 */
package com.melletia.app.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

data class AuditUiState(
    val logs: List<AuditEntryDto> = emptyList(),
    val total: Int = 0,
    val alerts: AuditAlertsResponse? = null,
    val export: AuditExportResponse? = null,
    val loading: Boolean = false,
    val error: String? = null,
)

/** Admin audit log: the entries, the alerts and an export of the log. */
@HiltViewModel
class AuditViewModel @Inject constructor(
    private val repository: AuditRepository
) : ViewModel() {

    private val _state = MutableStateFlow(AuditUiState())
    val state: StateFlow<AuditUiState> = _state.asStateFlow()

    fun load() {
        viewModelScope.launch {
            // error is cleared first, so afterwards it holds only a failure from this run or from
            // a later export.
            _state.value = _state.value.copy(loading = true, error = null)
            // Only the first 100 entries are requested. logs and total come from the same response
            // and are set together.
            repository.list(limit = 100)
                .onSuccess { _state.value = _state.value.copy(logs = it.logs, total = it.total) }
                .onFailure { _state.value = _state.value.copy(error = it.message) }
            // Alerts are still requested when the list failed. If both fail, error keeps the
            // alerts message.
            repository.alerts()
                .onSuccess { _state.value = _state.value.copy(alerts = it) }
                .onFailure { _state.value = _state.value.copy(error = it.message) }
            _state.value = _state.value.copy(loading = false)
        }
    }

    fun export(format: String) {
        // export does not set loading, and a success leaves any earlier error in place.
        viewModelScope.launch {
            repository.export(format = format)
                .onSuccess { _state.value = _state.value.copy(export = it) }
                .onFailure { _state.value = _state.value.copy(error = it.message) }
        }
    }
}
