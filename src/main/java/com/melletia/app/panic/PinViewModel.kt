package com.melletia.app.panic

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melletia.app.data.local.SecurePreferences
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class PinViewModel @Inject constructor(
    private val panicRepository: PanicRepository,
    private val securePreferences: SecurePreferences
) : ViewModel() {

    private val _uiState = MutableStateFlow(PinUiState())
    val uiState: StateFlow<PinUiState> = _uiState.asStateFlow()

    private val maxAttempts = 5
    private val lockoutDurationMs = 15 * 60 * 1000L // 15 min

    init {
        loadStatus()
    }

    fun isBiometricEnabled(): Boolean = securePreferences.biometricEnabled

    fun loadStatus() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            panicRepository.pinStatus()
                .onSuccess { status ->
                    _uiState.value = _uiState.value.copy(
                        hasNormalPin = status.normalEnabled,
                        hasDecoyPin = status.decoyEnabled,
                        hasPanicPin = status.panicEnabled,
                        isLoading = false
                    )
                }
                .onFailure {
                    // Fall back to the locally stored PINs when the server is unreachable
                    _uiState.value = _uiState.value.copy(
                        hasNormalPin = securePreferences.normalPinHash != null,
                        hasDecoyPin = securePreferences.decoyPinHash != null,
                        hasPanicPin = securePreferences.panicPinHash != null,
                        isLoading = false
                    )
                }
        }
    }

    fun isLockedOut(): Boolean {
        val attempts = securePreferences.failedPinAttempts
        if (attempts < maxAttempts) return false
        val lastAttempt = securePreferences.lastPinAttemptTimestamp
        val elapsed = System.currentTimeMillis() - lastAttempt
        if (elapsed > lockoutDurationMs) {
            securePreferences.failedPinAttempts = 0
            return false
        }
        return true
    }

    fun lockoutRemainingMinutes(): Int {
        val lastAttempt = securePreferences.lastPinAttemptTimestamp
        val elapsed = System.currentTimeMillis() - lastAttempt
        val remaining = lockoutDurationMs - elapsed
        return (remaining / 60000).toInt().coerceAtLeast(1)
    }

    /** Verifica o PIN localmente contra os hashes armazenados. Retorna o tipo de autenticacao ou null. */
    fun verifyPinLocally(pin: String): String? {
        if (isLockedOut()) return null

        val normalHash = securePreferences.normalPinHash
        val decoyHash = securePreferences.decoyPinHash
        val panicHash = securePreferences.panicPinHash

        return when {
            pin == normalHash -> "normal"
            pin == decoyHash -> "decoy"
            pin == panicHash -> "panic"
            else -> {
                securePreferences.failedPinAttempts = securePreferences.failedPinAttempts + 1
                securePreferences.lastPinAttemptTimestamp = System.currentTimeMillis()
                null
            }
        }
    }

    fun setupNormalPin(pin: String, onResult: (Result<Unit>) -> Unit) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            panicRepository.setupNormalPin(pin)
                .onSuccess {
                    securePreferences.normalPinHash = pin
                    securePreferences.pinLockEnabled = true
                    _uiState.value = _uiState.value.copy(hasNormalPin = true, isLoading = false)
                    onResult(Result.success(Unit))
                }
                .onFailure {
                    _uiState.value = _uiState.value.copy(errorMessage = it.message, isLoading = false)
                    onResult(Result.failure(it))
                }
        }
    }

    fun setupDecoyPin(pin: String, onResult: (Result<Unit>) -> Unit) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            panicRepository.setupDecoyPin(pin)
                .onSuccess {
                    securePreferences.decoyPinHash = pin
                    _uiState.value = _uiState.value.copy(hasDecoyPin = true, isLoading = false)
                    onResult(Result.success(Unit))
                }
                .onFailure {
                    _uiState.value = _uiState.value.copy(errorMessage = it.message, isLoading = false)
                    onResult(Result.failure(it))
                }
        }
    }

    fun setupPanicPin(pin: String, onResult: (Result<Unit>) -> Unit) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            panicRepository.setupPanicPin(pin)
                .onSuccess {
                    securePreferences.panicPinHash = pin
                    _uiState.value = _uiState.value.copy(hasPanicPin = true, isLoading = false)
                    onResult(Result.success(Unit))
                }
                .onFailure {
                    _uiState.value = _uiState.value.copy(errorMessage = it.message, isLoading = false)
                    onResult(Result.failure(it))
                }
        }
    }

    fun removeDecoyPin(onResult: (Result<Unit>) -> Unit) {
        viewModelScope.launch {
            panicRepository.removeDecoyPin()
                .onSuccess {
                    securePreferences.decoyPinHash = null
                    _uiState.value = _uiState.value.copy(hasDecoyPin = false)
                    onResult(Result.success(Unit))
                }
                .onFailure { onResult(Result.failure(it)) }
        }
    }

    fun removePanicPin(onResult: (Result<Unit>) -> Unit) {
        viewModelScope.launch {
            panicRepository.removePanicPin()
                .onSuccess {
                    securePreferences.panicPinHash = null
                    _uiState.value = _uiState.value.copy(hasPanicPin = false)
                    onResult(Result.success(Unit))
                }
                .onFailure { onResult(Result.failure(it)) }
        }
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(errorMessage = null)
    }

    fun clearMessage() {
        _uiState.value = _uiState.value.copy(successMessage = null)
    }
}
