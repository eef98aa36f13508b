/*
 * Holds one immutable snapshot of loading flag, statuses, decoy accounts and user-facing text.
 */
package com.melletia.app.panic

/**
 * Every field has a default, so no-argument construction gives an idle, empty state.
 */
data class PanicUiState(
    val loading: Boolean = false,
    val status: PanicStatusDto? = null,
    val duress: DuressStatusDto? = null,
    val decoys: List<DecoyAccountDto> = emptyList(),
    val message: String? = null,
    val error: String? = null,
)
