/*
 * Wraps ParanoidApi calls in Result values and keeps the last known status in a StateFlow for
 * collectors. enable and disable change only the enabled flag, after the call returns.
 * refreshStatus replaces the whole status. applyRemoteState lets socket handling overwrite it
 * without a request.
 */
package com.melletia.app.paranoid

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class ParanoidRepository @Inject constructor(
    private val api: ParanoidApi
) {
    private val _state = MutableStateFlow(ParanoidStatusDto())
    val state: StateFlow<ParanoidStatusDto> = _state.asStateFlow()

    suspend fun enable(): Result<Unit> {
        // If the request throws, the assignment is skipped, the state stays as it was, and the
        // failure is returned in the Result.
        return runCatching {
            api.enable()
            _state.value = _state.value.copy(enabled = true)
        }
    }

    suspend fun disable(): Result<Unit> {
        return runCatching {
            api.disable()
            _state.value = _state.value.copy(enabled = false)
        }
    }

    suspend fun refreshStatus(): Result<ParanoidStatusDto> {
        return runCatching {
            val response = api.status()
            _state.value = response
            response
        }
    }

    suspend fun stats(): Result<ParanoidStatsDto> {
        return runCatching { api.stats() }
    }

    internal fun applyRemoteState(status: ParanoidStatusDto) {
        _state.value = status
    }
}
