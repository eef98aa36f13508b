package com.melletia.app.panic

/** One view of the screen — what's set, plus the loading flag + last message/error. */
data class PinUiState(
    val normalEnabled: Boolean = false,
    val decoyEnabled: Boolean = false,
    val panicEnabled: Boolean = false,
    val message: String? = null,
    val error: String? = null,
    val loading: Boolean = false,
    val setupComplete: Boolean = false
)
