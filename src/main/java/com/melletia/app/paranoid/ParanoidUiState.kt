/*
 * Snapshot of the paranoid screen: status, stats, a loading flag and the last error.
 */
package com.melletia.app.paranoid

data class ParanoidUiState(
    val status: ParanoidStatusDto = ParanoidStatusDto(),
    val stats: ParanoidStatsDto = ParanoidStatsDto(),
    val loading: Boolean = false,
    val error: String? = null,
)
