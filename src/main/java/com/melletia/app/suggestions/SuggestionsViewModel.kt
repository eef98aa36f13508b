/*
 * Holds the suggestions screen state in one StateFlow and changes it through repository calls
 * launched in viewModelScope. The list loads on construction, and it loads again when the sort
 * changes or after a submit succeeds. Each load cancels the one before it, so only the result for
 * the latest sort is applied. Votes don't reload the list: the counts the repository returns are
 * merged into the matching item, and a removed vote is subtracted locally. Every update copies the
 * current state, so fields set by one call survive another.
 */
package com.melletia.app.suggestions

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@HiltViewModel
class SuggestionsViewModel @Inject constructor(
    private val repository: SuggestionsRepository
) : ViewModel() {

    private val _state = MutableStateFlow(SuggestionsUiState())
    val state: StateFlow<SuggestionsUiState> = _state.asStateFlow()

    /**
     * Only the latest list load is tracked; submit and vote coroutines are not.
     */
    private var refreshJob: Job? = null

    init { refresh() }

    fun refresh() {
        // Cancelling the running load stops a reply for an older sort from overwriting a newer one
        // when the sort is switched quickly.
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            // Clears the last error but keeps the current list visible until the new one arrives.
            _state.value = _state.value.copy(loading = true, error = null)
            // Sort is read after the loading update, so a value just set by setSort is used.
            repository.list(_state.value.sort.apiValue)
                .onSuccess { list -> _state.value = _state.value.copy(suggestions = list, loading = false) }
                .onFailure { e -> _state.value = _state.value.copy(loading = false, error = e.message ?: "Erro desconhecido") }
        }
    }

    fun setSort(sort: SuggestionSort) {
        // Picking the sort already in use does nothing, so no redundant reload.
        if (sort == _state.value.sort) return
        _state.value = _state.value.copy(sort = sort)
        refresh()
    }

    fun submit(title: String, description: String, category: SuggestionCategory) {
        viewModelScope.launch {
            // Resets the previous outcome so the success and error fields reflect only this call.
            _state.value = _state.value.copy(submitting = true, submitSuccess = false, submitError = null)
            repository.create(title, description, category.apiValue)
                .onSuccess {
                    // submitSuccess stays true until clearSubmitSuccess is called.
                    _state.value = _state.value.copy(submitting = false, submitSuccess = true)
                    refresh()   // pull the new suggestion into the list
                }
                .onFailure { e ->
                    _state.value = _state.value.copy(submitting = false, submitError = e.message ?: "Erro ao submeter")
                }
        }
    }

    fun clearSubmitSuccess() { _state.value = _state.value.copy(submitSuccess = false) }

    fun voteUp(id: String)   = vote(id, "up")
    fun voteDown(id: String) = vote(id, "down")

    fun removeVote(id: String) {
        viewModelScope.launch {
            repository.removeVote(id).onSuccess {
                // The removeOnly branch ignores these zero counts and adjusts the item's own
                // counts instead.
                applyVoteLocally(id, myVote = null, votesUp = 0, votesDown = 0, removeOnly = true)
            }
        }
    }

    fun vote(id: String, direction: String) {
        viewModelScope.launch {
            // Failures are dropped, so the item keeps its old counts.
            repository.vote(id, direction).onSuccess { resp ->
                applyVoteLocally(id, myVote = resp.myVote, votesUp = resp.votesUp, votesDown = resp.votesDown)
            }
        }
    }

    /** Merges a vote result into the local list without a full refresh. */
    private fun applyVoteLocally(
        id: String,
        myVote: String?,
        votesUp: Int,
        votesDown: Int,
        removeOnly: Boolean = false
    ) {
        // Only the item with a matching id is replaced; an id not in the list changes nothing.
        _state.value = _state.value.copy(
            suggestions = _state.value.suggestions.map { s ->
                if (s.id != id) s
                else if (removeOnly) {
                    // Decrements the side the user had voted, clamped at zero; e.g. myVote "up"
                    // with votesUp 3 becomes 2 with myVote null.
                    when (s.myVote) {
                        "up"   -> s.copy(votesUp = (s.votesUp - 1).coerceAtLeast(0), myVote = null)
                        "down" -> s.copy(votesDown = (s.votesDown - 1).coerceAtLeast(0), myVote = null)
                        else   -> s.copy(myVote = null)
                    }
                } else {
                    // Server counts replace the local ones outright rather than being adjusted.
                    s.copy(
                        votesUp   = votesUp,
                        votesDown = votesDown,
                        myVote    = myVote
                    )
                }
            }
        )
    }
}
