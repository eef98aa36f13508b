/*
 * Backs an admin screen by holding every panel's data in one AdminUiState inside a
 * MutableStateFlow and exposing it read-only as state. Each public action launches a coroutine in
 * viewModelScope, calls a suspend method on AdminRepository that returns a Result, and writes the
 * outcome back with copy. Calls that change data are followed by a reload of the list they affect,
 * so the UI shows what the repository returns rather than a local edit. Failures from most calls
 * are written to the single shared error field, where a later failure replaces an earlier one. The
 * log list is paged, using the offset and end marker kept in the state.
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

/**
 * Hilt creates this ViewModel and injects the repository.
 */
@HiltViewModel
class AdminViewModel @Inject constructor(
    private val repository: AdminRepository
) : ViewModel() {

    /**
     * Only this class writes the state. Every update reads _state.value again and copies it, so
     * fields that other coroutines changed between suspension points are kept.
     */
    private val _state = MutableStateFlow(AdminUiState())
    val state: StateFlow<AdminUiState> = _state.asStateFlow()

    /**
     * Fetches stats, users, flags, plans and the first log page one after another in a single
     * coroutine. Only a stats failure sets error; the other calls ignore their failures and leave
     * their old values in place.
     */
    fun loadAll() {
        viewModelScope.launch {
            // Clears any earlier error so that only failures from this load are shown.
            _state.value = _state.value.copy(loading = true, error = null)
            repository.stats().onSuccess { s ->
                _state.value = _state.value.copy(stats = s)
            }.onFailure { e ->
                _state.value = _state.value.copy(error = e.message)
            }
            // Uses the stored userQuery so the reload keeps the current user filter.
            repository.users(_state.value.userQuery).onSuccess { users ->
                _state.value = _state.value.copy(users = users)
            }
            repository.featureFlags().onSuccess { flags ->
                _state.value = _state.value.copy(flags = flags)
            }
            repository.plans().onSuccess { plans ->
                _state.value = _state.value.copy(plans = plans)
            }
            // Resets paging to the first page. For example, with a page size of 50, a reply of 50
            // logs sets logsOffset to 50 and logsEnd to false, while a reply of 20 sets logsEnd to
            // true.
            repository.logs(offset = 0, limit = _state.value.logsPageSize)
                .onSuccess { logs ->
                    _state.value = _state.value.copy(
                        logs = logs,
                        logsOffset = logs.size,
                        logsEnd = logs.size < _state.value.logsPageSize
                    )
                }
            // Runs after all five calls finish, whether or not they succeeded, so the loading
            // indicator always clears.
            _state.value = _state.value.copy(loading = false)
        }
    }

    /**
     * Saves the query before the request is made, so later user reloads from other actions use the
     * same filter.
     */
    fun setUserQuery(q: String) {
        _state.value = _state.value.copy(userQuery = q)
        viewModelScope.launch {
            repository.users(q).onSuccess { users ->
                _state.value = _state.value.copy(users = users)
            }
        }
    }

    /**
     * Appends the next page of logs after the ones already loaded.
     */
    fun loadMoreLogs() {
        // Takes a copy before launching; the offset, page size and base list all come from this
        // copy, not from the state at completion time.
        val current = _state.value
        // Stops once a short page has been seen, so no request is made past the end.
        if (current.logsEnd) return
        viewModelScope.launch {
            // For example, with offset 50 and page size 50, a reply of 30 gives 80 logs, offset 80
            // and logsEnd true.
            repository.logs(offset = current.logsOffset, limit = current.logsPageSize)
                .onSuccess { newLogs ->
                    _state.value = _state.value.copy(
                        logs = current.logs + newLogs,
                        logsOffset = current.logsOffset + newLogs.size,
                        logsEnd = newLogs.size < current.logsPageSize
                    )
                }
        }
    }

    /**
     * Sends the flag with enabled inverted relative to the value passed in, not the value in the
     * state.
     */
    fun toggleFlag(flag: FeatureFlagDto) {
        viewModelScope.launch {
            val updated = flag.copy(enabled = !flag.enabled)
            repository.updateFlag(updated).onFailure { e ->
                _state.value = _state.value.copy(error = e.message)
            }
            // Reloads the flags even after a failure, so the switches match what the repository
            // reports.
            repository.featureFlags().onSuccess { flags ->
                _state.value = _state.value.copy(flags = flags)
            }
        }
    }

    /**
     * After the update, reloads users with the current query, whether or not the update failed.
     */
    fun setUserStatus(id: String, status: String) {
        viewModelScope.launch {
            repository.updateUserStatus(id, status).onFailure { e ->
                _state.value = _state.value.copy(error = e.message)
            }
            repository.users(_state.value.userQuery).onSuccess { users ->
                _state.value = _state.value.copy(users = users)
            }
        }
    }

    /**
     * Same pattern as the status update: report any failure, then reload the filtered user list.
     */
    fun setUserTier(id: String, tier: String) {
        viewModelScope.launch {
            repository.setUserTier(id, tier).onFailure { e ->
                _state.value = _state.value.copy(error = e.message)
            }
            repository.users(_state.value.userQuery).onSuccess { users ->
                _state.value = _state.value.copy(users = users)
            }
        }
    }

    /**
     * Passes the nullable values to the repository unchanged; this method does not interpret null.
     */
    fun updateUserQuotas(id: String, customStorageQuota: Long?, maxDevices: Int?, country: String?) {
        viewModelScope.launch {
            repository.updateUserQuotas(id, customStorageQuota, maxDevices, country).onFailure { e ->
                _state.value = _state.value.copy(error = e.message)
            }
            repository.users(_state.value.userQuery).onSuccess { users ->
                _state.value = _state.value.copy(users = users)
            }
        }
    }

    /**
     * Plan changes report a failure and then always reload the plan list.
     */
    fun createPlan(plan: PlanDto) {
        viewModelScope.launch {
            repository.createPlan(plan).onFailure { e ->
                _state.value = _state.value.copy(error = e.message)
            }
            repository.plans().onSuccess { _state.value = _state.value.copy(plans = it) }
        }
    }

    fun updatePlan(plan: PlanDto) {
        viewModelScope.launch {
            repository.updatePlan(plan).onFailure { e ->
                _state.value = _state.value.copy(error = e.message)
            }
            repository.plans().onSuccess { _state.value = _state.value.copy(plans = it) }
        }
    }

    fun deletePlan(id: String) {
        viewModelScope.launch {
            repository.deletePlan(id).onFailure { e ->
                _state.value = _state.value.copy(error = e.message)
            }
            repository.plans().onSuccess { _state.value = _state.value.copy(plans = it) }
        }
    }

    /**
     * Uses its own backupsLoading flag, so the backup panel does not share the main loading
     * indicator.
     */
    fun loadBackups() {
        viewModelScope.launch {
            _state.value = _state.value.copy(backupsLoading = true, error = null)
            repository.backups()
                .onSuccess { _state.value = _state.value.copy(backups = it) }
                .onFailure { _state.value = _state.value.copy(error = it.message) }
            _state.value = _state.value.copy(backupsLoading = false)
        }
    }

    /**
     * Clears the earlier message so a stale confirmation is not shown during the new request.
     */
    fun createBackup() {
        viewModelScope.launch {
            _state.value = _state.value.copy(backupsLoading = true, backupMessage = null)
            repository.createBackup()
                .onSuccess { _state.value = _state.value.copy(backupMessage = "Backup criado") }
                .onFailure { _state.value = _state.value.copy(error = it.message) }
            // backupsLoading is cleared in both branches here, because no later step resets it.
            repository.backups()
                .onSuccess { _state.value = _state.value.copy(backups = it, backupsLoading = false) }
                .onFailure { _state.value = _state.value.copy(backupsLoading = false) }
        }
    }

    /**
     * Only sets a message; the backup list is not reloaded.
     */
    fun restoreBackup(id: String) {
        viewModelScope.launch {
            _state.value = _state.value.copy(backupMessage = null)
            repository.restoreBackup(id)
                .onSuccess { _state.value = _state.value.copy(backupMessage = "Restauro iniciado") }
                .onFailure { _state.value = _state.value.copy(error = it.message) }
        }
    }

    /**
     * Shows the message from the result if there is one; otherwise it falls back to a fixed text
     * chosen by the valid field.
     */
    fun verifyBackup(id: String) {
        viewModelScope.launch {
            _state.value = _state.value.copy(backupMessage = null)
            repository.verifyBackup(id)
                .onSuccess { r ->
                    _state.value = _state.value.copy(
                        backupMessage = r.message ?: if (r.valid) "Backup válido" else "Backup inválido"
                    )
                }
                .onFailure { _state.value = _state.value.copy(error = it.message) }
        }
    }

    /**
     * Synchronous, so the UI can dismiss a message it has shown without waiting on a coroutine.
     */
    fun clearBackupMessage() {
        _state.value = _state.value.copy(backupMessage = null)
    }

    fun loadRoadmap() {
        viewModelScope.launch {
            _state.value = _state.value.copy(roadmapLoading = true, error = null)
            repository.roadmap()
                .onSuccess { _state.value = _state.value.copy(roadmap = it) }
                .onFailure { _state.value = _state.value.copy(error = it.message) }
            _state.value = _state.value.copy(roadmapLoading = false)
        }
    }

    /**
     * A blank title returns before any coroutine starts, so no request is sent.
     */
    fun createRoadmapItem(title: String, status: String, description: String? = null) {
        if (title.isBlank()) return
        viewModelScope.launch {
            // Puts the new item after the highest order now loaded. For example, orders 1, 4 and 2
            // give 5, and an empty roadmap gives 1.
            val nextOrder = (_state.value.roadmap.maxOfOrNull { it.order } ?: 0) + 1
            // The title is trimmed, and a blank description is sent as null.
            repository.createRoadmapItem(
                RoadmapItemRequest(title.trim(), status, nextOrder, description?.takeIf { it.isNotBlank() })
            ).onFailure { _state.value = _state.value.copy(error = it.message) }
            repository.roadmap().onSuccess { _state.value = _state.value.copy(roadmap = it) }
        }
    }

    /**
     * Sends back the item's title, order and description as they are, so only the status changes.
     */
    fun updateRoadmapItemStatus(item: RoadmapItemDto, status: String) {
        viewModelScope.launch {
            repository.updateRoadmapItem(
                item.id,
                RoadmapItemRequest(item.title, status, item.order, item.description)
            ).onFailure { _state.value = _state.value.copy(error = it.message) }
            repository.roadmap().onSuccess { _state.value = _state.value.copy(roadmap = it) }
        }
    }

    /**
     * After the delete, reloads the roadmap whether or not the delete failed.
     */
    fun deleteRoadmapItem(id: String) {
        viewModelScope.launch {
            repository.deleteRoadmapItem(id).onFailure { _state.value = _state.value.copy(error = it.message) }
            repository.roadmap().onSuccess { _state.value = _state.value.copy(roadmap = it) }
        }
    }

    /**
     * Uses its own loading flag and clears the shared error before fetching.
     */
    fun loadFeedback() {
        viewModelScope.launch {
            _state.value = _state.value.copy(feedbackLoading = true, error = null)
            repository.feedback()
                .onSuccess { _state.value = _state.value.copy(feedback = it) }
                .onFailure { _state.value = _state.value.copy(error = it.message) }
            _state.value = _state.value.copy(feedbackLoading = false)
        }
    }

    /**
     * After the change, reloads the feedback list so the resolved state comes from the repository.
     */
    fun setFeedbackResolved(id: String, resolved: Boolean) {
        viewModelScope.launch {
            repository.setFeedbackResolved(id, resolved).onFailure {
                _state.value = _state.value.copy(error = it.message)
            }
            repository.feedback().onSuccess { _state.value = _state.value.copy(feedback = it) }
        }
    }

    /**
     * Unlike the other panel loaders above, this and the loaders below set no loading flag; they
     * only store the result or the error.
     */
    fun loadBilling() {
        viewModelScope.launch {
            repository.adminBilling()
                .onSuccess { _state.value = _state.value.copy(billing = it) }
                .onFailure { _state.value = _state.value.copy(error = it.message) }
        }
    }

    fun loadCallQuotas() {
        viewModelScope.launch {
            repository.callQuotas().onSuccess { _state.value = _state.value.copy(callQuotas = it) }.onFailure { _state.value = _state.value.copy(error = it.message) }
        }
    }

    /**
     * Passes days to the repository as given, including null.
     */
    fun loadMetrics(days: Int? = null) {
        viewModelScope.launch {
            repository.metrics(days).onSuccess { _state.value = _state.value.copy(metrics = it) }.onFailure { _state.value = _state.value.copy(error = it.message) }
        }
    }

    fun loadQuotas() {
        viewModelScope.launch {
            repository.quotas().onSuccess { _state.value = _state.value.copy(quotas = it) }.onFailure { _state.value = _state.value.copy(error = it.message) }
        }
    }

    fun loadSecurity() {
        viewModelScope.launch {
            repository.security().onSuccess { _state.value = _state.value.copy(security = it) }.onFailure { _state.value = _state.value.copy(error = it.message) }
        }
    }

    fun loadUsageStats() {
        viewModelScope.launch {
            repository.usageStats().onSuccess { _state.value = _state.value.copy(usageStats = it) }.onFailure { _state.value = _state.value.copy(error = it.message) }
        }
    }

    fun loadTierDistribution() {
        viewModelScope.launch {
            repository.tierDistribution().onSuccess { _state.value = _state.value.copy(tierDistribution = it) }.onFailure { _state.value = _state.value.copy(error = it.message) }
        }
    }
}
