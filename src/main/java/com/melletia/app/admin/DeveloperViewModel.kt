/*
 * Holds the developer screen's API keys, webhooks, usage and plan limits, and exposes them as a
 * read-only StateFlow. Every action launches on viewModelScope and calls the repository. It then
 * reloads everything through load(), either by calling it directly or by calling refresh().
 * Construction starts the first load, and a newly created key stays in state until consumeNewKey()
 * clears it.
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

@HiltViewModel
class DeveloperViewModel @Inject constructor(
    private val repository: DeveloperRepository
) : ViewModel() {

    /**
     * Only this class writes the state, and each step copies the current value, so fields set by
     * earlier steps survive.
     */
    private val _state = MutableStateFlow(DeveloperUiState())
    val state: StateFlow<DeveloperUiState> = _state.asStateFlow()

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch { load() }
    }

    /** One reload of keys, webhooks, usage and limits; the create calls run it inline. */
    private suspend fun load() {
            // The error is cleared at the start so a message from an earlier reload does not
            // linger.
            _state.value = _state.value.copy(loading = true, error = null)
            // Only a failed key fetch records an error.
            repository.keys().onSuccess { resp ->
                _state.value = _state.value.copy(
                    keys = resp.keys,
                    validScopes = resp.validScopes
                )
            }.onFailure { ex ->
                _state.value = _state.value.copy(error = ex.message)
            }
            // If the webhook, usage or limits fetch fails, that failure is skipped and the
            // previous values stay in place.
            repository.webhooks().onSuccess { resp ->
                _state.value = _state.value.copy(
                    webhooks = resp.webhooks,
                    validEvents = resp.validEvents
                )
            }
            repository.usage().onSuccess { payload ->
                _state.value = _state.value.copy(usage = payload)
            }
            repository.tierLimits().onSuccess { payload ->
                _state.value = _state.value.copy(limits = payload)
            }
            // This runs even if all four fetches fail.
            _state.value = _state.value.copy(loading = false)
    }

    fun createKey(label: String, scopes: List<String> = emptyList()) {
        viewModelScope.launch {
            val created = repository.createKey(label, scopes).onSuccess { response ->
                // Hold the created key until consumeNewKey() clears it.
                _state.value = _state.value.copy(newKey = response.key)
            }
            // Reloads after success or failure; load() leaves newKey as set but resets error, so a
            // refusal (such as the plan's key limit) is recorded after it.
            load()
            created.onFailure { ex -> _state.value = _state.value.copy(error = ex.message) }
        }
    }

    fun deleteKey(id: String) {
        viewModelScope.launch {
            // The delete result is not checked, and refresh() runs the reload in a new coroutine
            // instead of waiting for it here.
            repository.deleteKey(id)
            refresh()
        }
    }

    fun createWebhook(url: String, events: List<String>) {
        viewModelScope.launch {
            val created = repository.createWebhook(url, events)
            load()
            // The error is set after load() because load() clears the error at its start.
            created.onFailure { ex -> _state.value = _state.value.copy(error = ex.message) }
        }
    }

    fun deleteWebhook(id: String) {
        viewModelScope.launch {
            repository.deleteWebhook(id)
            refresh()
        }
    }

    fun consumeNewKey() {
        // load() never touches newKey, so it survives reloads until this call.
        _state.value = _state.value.copy(newKey = null)
    }
}
