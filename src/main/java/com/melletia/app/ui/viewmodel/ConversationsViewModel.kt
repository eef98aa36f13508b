/*
 * Holds the state of a conversation list screen as read-only StateFlows backed by protected
 * mutable flows, so subclasses can override the open members. On construction it subscribes in
 * viewModelScope to the repository and draft DAO streams, then starts a network refresh. The local
 * conversation stream and refresh both write _uiState and coordinate by checking whether it is
 * Loading or Success. Global search runs in one cancellable job, so only the latest non-blank
 * query can write results.
 */
package com.melletia.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melletia.app.data.repository.MelletiaRepository
import com.melletia.app.db.dao.DraftDao
import com.melletia.app.domain.model.Conversation
import com.melletia.app.domain.model.MessageSearchResult
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Exibe a lista de conversations a partir de [MelletiaRepository.observeConversations]
 * e dispara a revalidacao pela rede em [refresh].
 *
 * Tambem gerencia as conversations arquivadas, a busca global (debounce 0.35s) e
 * os rascunhos por conversation (`DraftDao.observeAll()`).
 */
@HiltViewModel
open class ConversationsViewModel @Inject constructor(
    private val repository: MelletiaRepository,
    private val draftDao: DraftDao,
) : ViewModel() {
    /**
     * Starts as Loading and stays there until the cache emits a non-empty list or refresh
     * finishes.
     */
    protected val _uiState = MutableStateFlow<ListUiState<Conversation>>(ListUiState.Loading)
    open val uiState: StateFlow<ListUiState<Conversation>> = _uiState.asStateFlow()

    protected val _archivedCount = MutableStateFlow(0)
    open val archivedCount: StateFlow<Int> = _archivedCount.asStateFlow()

    protected val _archivedConversations = MutableStateFlow<ListUiState<Conversation>>(ListUiState.Loading)
    open val archivedConversations: StateFlow<ListUiState<Conversation>> = _archivedConversations.asStateFlow()

    /**
     * Keyed by conversationId; if two rows share an id, associate keeps the later row's content.
     */
    protected val _drafts = MutableStateFlow<Map<String, String>>(emptyMap())
    open val drafts: StateFlow<Map<String, String>> = _drafts.asStateFlow()

    protected val _searchQuery = MutableStateFlow("")
    open val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()
    protected val _searchResults = MutableStateFlow<List<MessageSearchResult>>(emptyList())
    open val searchResults: StateFlow<List<MessageSearchResult>> = _searchResults.asStateFlow()
    protected val _searchInFlight = MutableStateFlow(false)
    open val searchInFlight: StateFlow<Boolean> = _searchInFlight.asStateFlow()

    /**
     * The single pending or running search; every query change cancels it before anything else
     * happens.
     */
    private var searchJob: Job? = null

    init {
        startObserving()
    }

    protected open fun startObserving() {
        // Example: the first cache emission is an empty list while the state is Loading, so
        // nothing changes. Once the state has left Loading, even an empty list becomes
        // Success(emptyList).
        repository.observeConversations()
            .onEach { items ->
                // Se o cache ainda nao traz nada, mantem Loading em vez de mostrar
                // uma lista vazia: o resultado da rede decide em seguida.
                if (items.isNotEmpty() || _uiState.value !is ListUiState.Loading) {
                    _uiState.value = ListUiState.Success(items)
                }
            }
            .catch { throwable ->
                _uiState.value = ListUiState.Error(throwable.message ?: "Erro local")
            }
            .launchIn(viewModelScope)
        // Errors are ignored, so the count keeps its last value, which is 0 before any emission.
        repository.observeArchivedCount()
            .onEach { count ->
                _archivedCount.value = count
            }
            .catch { }
            .launchIn(viewModelScope)
        // Unlike the main list, any first emission, even an empty one, replaces Loading.
        repository.observeArchivedConversations()
            .onEach { items -> _archivedConversations.value = ListUiState.Success(items) }
            .catch { throwable ->
                _archivedConversations.value = ListUiState.Error(throwable.message ?: "Erro local")
            }
            .launchIn(viewModelScope)
        draftDao.observeAll()
            .onEach { rows -> _drafts.value = rows.associate { it.conversationId to it.content } }
            .catch { }
            .launchIn(viewModelScope)
        // Called after all collectors are launched, so cache emissions and the refresh result race
        // on _uiState.
        refresh()
    }

    /**
     * Forca a revalidacao pela rede. Em caso de erro so emite [ListUiState.Error]
     * se a lista ainda nao estiver em [ListUiState.Success].
     */
    open fun refresh() {
        viewModelScope.launch {
            // A list already on screen stays visible during the refresh; a previous Error goes
            // back to Loading.
            if (_uiState.value !is ListUiState.Success) {
                _uiState.value = ListUiState.Loading
            }
            val result = repository.refreshConversations()
            // A network failure is shown only when there is no list to show.
            result.exceptionOrNull()?.let { throwable ->
                if (_uiState.value !is ListUiState.Success) {
                    _uiState.value = ListUiState.Error(throwable.message ?: "Erro de rede")
                }
            }
            result.onSuccess {
                // The network succeeded but the cache has emitted nothing non-empty, so an empty
                // Success replaces an endless Loading.
                if (_uiState.value is ListUiState.Loading) {
                    _uiState.value = ListUiState.Success(emptyList())
                }
            }
        }
    }

    /** Faz a busca global com debounce de 0.35s; consulta em branco limpa os resultados. */
    open fun onSearchQueryChange(query: String) {
        _searchQuery.value = query
        // This gives the debounce: typing "a" then "ab" within 350 ms cancels the first job during
        // its delay.
        searchJob?.cancel()
        if (query.isBlank()) {
            _searchResults.value = emptyList()
            _searchInFlight.value = false
            return
        }
        searchJob = viewModelScope.launch {
            delay(350)
            // Set only after the delay, so no progress is shown while the user is still typing.
            _searchInFlight.value = true
            repository.searchMessages(query).onSuccess { results ->
                _searchResults.value = results
            }.onFailure {
                // On failure, results are cleared rather than left showing an earlier query's
                // matches.
                _searchResults.value = emptyList()
            }
            _searchInFlight.value = false
        }
    }

    open fun archiveConversation(id: String) {
        // No state changes here, and the call's result is not read.
        viewModelScope.launch { repository.archiveConversation(id) }
    }

    open fun unarchiveConversation(id: String) {
        viewModelScope.launch { repository.unarchiveConversation(id) }
    }

    open fun clearSearch() {
        // Cancelled first so that a pending job cannot write results after they are cleared.
        searchJob?.cancel()
        _searchQuery.value = ""
        _searchResults.value = emptyList()
        _searchInFlight.value = false
    }
}
