package com.melletia.app.suggestions

// ─── UI State ─────────────────────────────────────────────────────────────────

data class SuggestionsUiState(
    val suggestions: List<SuggestionDto> = emptyList(),
    val loading: Boolean = false,
    val error: String? = null,
    val sort: SuggestionSort = SuggestionSort.VOTES,
    val submitting: Boolean = false,
    val submitSuccess: Boolean = false,
    val submitError: String? = null,
)
