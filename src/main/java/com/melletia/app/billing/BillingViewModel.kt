/*
 * Holds the billing screen's state in one BillingUiState flow and fills it from BillingRepository
 * calls. Each action launches a coroutine in viewModelScope, awaits the repository's Result and
 * folds the outcome into the state with copy. Construction starts a refresh at once. The URL,
 * message and error fields are one-shot signals: the screen is expected to act on them and then
 * call consumeUrl or clearMessages so they are not handled twice.
 */
package com.melletia.app.billing

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class BillingViewModel @Inject constructor(
    private val repository: BillingRepository
) : ViewModel() {

    /**
     * Every update reads the current value and replaces it with a copy, so fields set by earlier
     * steps or other actions are kept.
     */
    private val _state = MutableStateFlow(BillingUiState())
    val state: StateFlow<BillingUiState> = _state.asStateFlow()

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            // Clearing error first keeps an earlier failure from showing after a new attempt.
            _state.value = _state.value.copy(loading = true, error = null)
            // The three calls run one after another; failures from status and quota leave their
            // old values in place and set no error.
            repository.status().onSuccess { s -> _state.value = _state.value.copy(status = s) }
            repository.subscription().onSuccess { s -> _state.value = _state.value.copy(subscription = s) }
                .onFailure { _state.value = _state.value.copy(error = it.message) }
            repository.quota().onSuccess { q -> _state.value = _state.value.copy(quota = q) }
            _state.value = _state.value.copy(loading = false)
        }
    }

    fun loadPlans() {
        viewModelScope.launch {
            _state.value = _state.value.copy(plansLoading = true, error = null)
            repository.plans().onSuccess { plans ->
                _state.value = _state.value.copy(plans = plans, plansLoading = false)
            }.onFailure {
                _state.value = _state.value.copy(plansLoading = false, error = it.message)
            }
        }
    }

    fun loadHistory() {
        viewModelScope.launch {
            _state.value = _state.value.copy(historyLoading = true, error = null)
            repository.subscriptionWithHistory().onSuccess { env ->
                _state.value = _state.value.copy(
                    subscription = env.subscription ?: _state.value.subscription,
                    history = env.history,
                    historyLoading = false
                )
            }.onFailure {
                _state.value = _state.value.copy(historyLoading = false, error = it.message)
            }
        }
    }

    fun subscribe(tierKey: String) {
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true, error = null)
            // The Result is kept so the fallback below can test this attempt's outcome.
            val checkout = repository.subscribe(tierKey).onSuccess { url ->
                _state.value = _state.value.copy(checkoutUrl = url)
            }.onFailure {
                _state.value = _state.value.copy(error = it.message)
            }
            // Fall back to the billing portal when no checkout URL was obtained (the result, not the
            // state, which the screen clears once it has opened the checkout page)
            if (checkout.getOrNull() == null) repository.portal().onSuccess { url ->
                _state.value = _state.value.copy(portalUrl = url)
            }
            // Reached on success, failure and fallback alike, so loading is always reset.
            _state.value = _state.value.copy(loading = false)
        }
    }

    fun openPortal() {
        viewModelScope.launch {
            repository.portal().onSuccess { url ->
                _state.value = _state.value.copy(portalUrl = url)
            }.onFailure {
                _state.value = _state.value.copy(error = it.message)
            }
        }
    }

    fun cancel() {
        viewModelScope.launch {
            repository.cancel()
                .onSuccess { _state.value = _state.value.copy(message = "Subscrição cancelada") }
                .onFailure { _state.value = _state.value.copy(error = it.message) }
            // Runs whether or not cancelling succeeded, so the shown status matches the server
            // either way.
            refresh()
        }
    }

    fun sendFeedback(rating: Int, comment: String?) {
        viewModelScope.launch {
            repository.sendFeedback(rating, comment)
                .onSuccess { _state.value = _state.value.copy(message = "Obrigado pelo feedback") }
                .onFailure { _state.value = _state.value.copy(error = it.message) }
        }
    }

    /**
     * A blank message is dropped without a request; any other message is sent trimmed.
     */
    fun sendFeedback(message: String) {
        if (message.isBlank()) return
        viewModelScope.launch {
            repository.sendFeedbackMessage(message.trim())
                .onSuccess { _state.value = _state.value.copy(message = "Obrigado pelo feedback") }
                .onFailure { _state.value = _state.value.copy(error = it.message) }
        }
    }

    fun consumeUrl() {
        // The screen calls this after opening a URL so the same page is not opened again.
        _state.value = _state.value.copy(portalUrl = null, checkoutUrl = null)
    }

    fun clearMessages() {
        _state.value = _state.value.copy(message = null, error = null)
    }
}
