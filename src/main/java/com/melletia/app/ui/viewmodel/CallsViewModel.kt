/*
 * Serves a call list screen from one full fetch of calls, filtering and paging it in memory.
 * refresh() stores the fetched list in _allCalls and sets the load state, while setFilter,
 * setQuery and loadMore only change the filter, the query and the visible count. uiState combines
 * these flows, runs applyFilters and takes the first visibleCount items, and hasMore tells whether
 * matches remain beyond that. Changing the filter or query, or a successful refresh, resets the
 * window to one page.
 */
package com.melletia.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melletia.app.data.repository.MelletiaRepository
import com.melletia.app.domain.model.Call
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * View-model da lista de chamadas. Faz paginação **client-side** sobre o
 * resultado completo de [MelletiaRepository.getCalls].
 *
 * Busca por [query] dispara o filtro client-side com debounce de 350 ms.
 */
@HiltViewModel
class CallsViewModel @Inject constructor(
    private val repository: MelletiaRepository,
) : ViewModel() {

    /**
     * Replaced only by a successful refresh, so a failed reload keeps the previous calls on
     * screen.
     */
    private val _allCalls = kotlinx.coroutines.flow.MutableStateFlow<List<Call>>(emptyList())

    private val _loadState = kotlinx.coroutines.flow.MutableStateFlow<LoadState>(LoadState.Loading)

    private val _filter = MutableStateFlow(CallFilter.ALL)
    val filter: StateFlow<CallFilter> = _filter.asStateFlow()

    private val _query = MutableStateFlow("")
    val query: StateFlow<String> = _query.asStateFlow()

    /**
     * Number of matching calls to show; take() clamps it, so with 60 matches and a count of 75 the
     * list shows 60.
     */
    private val _visibleCount = MutableStateFlow(PAGE_SIZE)

    /**
     * Loading and Error only replace the list while nothing is loaded yet; with calls already
     * held, a reload or failure still yields Success over the old data.
     */
    val uiState: StateFlow<ListUiState<Call>> = combine(
        _allCalls,
        _loadState,
        _filter,
        _query.debounce(SEARCH_DEBOUNCE_MS),
        _visibleCount,
    ) { all, load, flt, q, count ->
        when (load) {
            LoadState.Loading -> if (all.isEmpty()) ListUiState.Loading
                else ListUiState.Success(applyFilters(all, flt, q).take(count))
            is LoadState.Error -> if (all.isEmpty()) ListUiState.Error(load.message)
                else ListUiState.Success(applyFilters(all, flt, q).take(count))
            LoadState.Idle -> ListUiState.Success(applyFilters(all, flt, q).take(count))
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), ListUiState.Loading)

    /**
     * Reads _query without the debounce, so it follows typing at once while uiState lags by 350
     * ms.
     */
    val hasMore: StateFlow<Boolean> = combine(
        _allCalls, _filter, _query, _visibleCount,
    ) { all, flt, q, count ->
        applyFilters(all, flt, q).size > count
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    init { refresh() }

    fun refresh() {
        viewModelScope.launch {
            _loadState.value = LoadState.Loading
            // On failure the list and visible count stay as they were; an error without a message
            // falls back to a fixed text.
            repository.getCalls().fold(
                onSuccess = { calls ->
                    _allCalls.value = calls
                    _loadState.value = LoadState.Idle
                    _visibleCount.value = PAGE_SIZE
                },
                onFailure = { error ->
                    _loadState.value = LoadState.Error(error.message ?: "Erro de rede")
                },
            )
        }
    }

    fun setFilter(value: CallFilter) {
        _filter.value = value
        _visibleCount.value = PAGE_SIZE
    }

    fun setQuery(value: String) {
        _query.value = value
        _visibleCount.value = PAGE_SIZE
    }

    fun loadMore() {
        // Grows without an upper bound; hasMore turns false once the count reaches the number of
        // matches.
        _visibleCount.value = _visibleCount.value + PAGE_SIZE
    }

    /** Retorna a chamada com o id dado na lista carregada, ou null. */
    fun findById(id: String): Call? = _allCalls.value.firstOrNull { it.id == id }

    private fun applyFilters(all: List<Call>, flt: CallFilter, q: String): List<Call> {
        // Uses a sequence so the filter and search steps run in one lazy pass before a single
        // toList.
        val byFilter = all.asSequence().filter { call ->
            when (flt) {
                CallFilter.ALL         -> true
                CallFilter.MISSED      -> call.outcome == com.melletia.app.domain.model.CallOutcome.MISSED
                CallFilter.INCOMING    -> call.direction == com.melletia.app.domain.model.CallDirection.INCOMING
                CallFilter.OUTGOING    -> call.direction == com.melletia.app.domain.model.CallDirection.OUTGOING
                CallFilter.AUDIO_ONLY  -> call.type == com.melletia.app.domain.model.CallType.AUDIO
                CallFilter.VIDEO_ONLY  -> call.type == com.melletia.app.domain.model.CallType.VIDEO
            }
        }
        // A blank or whitespace-only query skips the search, and any other query matches as a
        // case-insensitive substring of peerLabel or peerUserId.
        val needle = q.trim().lowercase()
        return if (needle.isEmpty()) byFilter.toList()
        else byFilter.filter {
            it.peerLabel.lowercase().contains(needle) ||
                it.peerUserId.lowercase().contains(needle)
        }.toList()
    }

    private sealed interface LoadState {
        data object Idle : LoadState
        data object Loading : LoadState
        data class Error(val message: String) : LoadState
    }

    companion object {
        private const val PAGE_SIZE = 25
        private const val SEARCH_DEBOUNCE_MS = 350L
    }
}
