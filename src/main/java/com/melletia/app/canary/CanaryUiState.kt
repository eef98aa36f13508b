package com.melletia.app.canary

/**
 * Estado de UI para a tela de canary.
 */

data class CanaryUiState(
    val current: CanaryDto? = null,
    val stale: Boolean = false,
    val daysSinceUpdate: Int = 0,
    val warning: String? = null,
    val history: List<CanaryDto> = emptyList(),
    val loading: Boolean = false,
    val error: String? = null
)
