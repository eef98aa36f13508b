/*
 * Drives the two-factor setup screen through one state flow. startSetup goes to Loading and then
 * to WaitingCode with the secret, QR data URL and backup codes from the repository, or to Error.
 * confirmCode goes from WaitingCode to Success, or back to the same WaitingCode with a message in
 * the separate transient error flow, so the QR screen stays. Regeneration and disabling report
 * through callbacks, and only regeneration may rewrite the state.
 */
package com.melletia.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.melletia.app.data.repository.AuthRepository

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel para o fluxo de setup do 2FA (QR + código + backup codes).
 *
 * Responsabilidades:
 *  - Iniciar setup → recebe secret, qr_code (data URL) e backup_codes.
 *  - Confirmar primeiro TOTP → guarda success com backup codes.
 *  - Regenerar backup codes.
 *  - Desativar 2FA (exige senha + código atual).
 */
@HiltViewModel
class TwoFactorSetupViewModel @Inject constructor(
    private val repository: AuthRepository
) : ViewModel() {

    private val _state = MutableStateFlow<TwoFactorSetupState>(TwoFactorSetupState.Idle)
    val state: StateFlow<TwoFactorSetupState> = _state.asStateFlow()

    /** Estado transitório para mostrar erros pontuais (ex: código inválido) sem sair do fluxo. */
    private val _transientError = MutableStateFlow<String?>(null)
    val transientError: StateFlow<String?> = _transientError.asStateFlow()

    fun startSetup() {
        // Only blocks repeat taps while a request runs; from any other state, including
        // WaitingCode, setup starts again with new data.
        if (_state.value is TwoFactorSetupState.Loading) return
        _state.value = TwoFactorSetupState.Loading
        viewModelScope.launch {
            repository.setupTwoFactor().fold(
                onSuccess = { data ->
                    _state.value = TwoFactorSetupState.WaitingCode(
                        secret = data.secret,
                        qrCodeDataUrl = data.qrCode,
                        backupCodes = data.backupCodes
                    )
                },
                onFailure = {
                    _state.value = TwoFactorSetupState.Error(
                        it.message ?: "Erro ao iniciar setup 2FA"
                    )
                }
            )
        }
    }

    fun confirmCode(code: String) {
        // Captured before Loading replaces it, so a failure can restore the same secret and QR,
        // and success reuses its backup codes.
        val current = _state.value
        if (current !is TwoFactorSetupState.WaitingCode) return
        _state.value = TwoFactorSetupState.Loading
        viewModelScope.launch {
            // Trimming lets pasted codes with surrounding spaces through.
            repository.verifyTwoFactor(code.trim()).fold(
                onSuccess = {
                    _state.value = TwoFactorSetupState.Success(current.backupCodes)
                },
                onFailure = {
                    _state.value = current
                    onError(it.message ?: "Código inválido")
                }
            )
        }
    }

    fun regenerateBackupCodes(onDone: (Result<List<String>>) -> Unit) {
        viewModelScope.launch {
            val result = repository.regenerateBackupCodes()
            if (result.isSuccess) {
                // Atualiza o estado apenas se já estiver em Success
                val codes = result.getOrThrow()
                val curr = _state.value
                // In Idle, WaitingCode or Error the new codes reach only the callback, not the
                // state.
                if (curr is TwoFactorSetupState.Success) {
                    _state.value = TwoFactorSetupState.Success(codes)
                }
            }
            // Called on both success and failure, after any state update.
            onDone(result)
        }
    }

    fun disable(password: String, code: String, onDone: (Result<String>) -> Unit) {
        viewModelScope.launch {
            // Leaves the setup state unchanged whatever the outcome.
            onDone(repository.disableTwoFactor(password, code.trim()))
        }
    }

    fun reset() {
        _state.value = TwoFactorSetupState.Idle
    }

    /**
     * StateFlow skips equal values, so the same message set twice without clearing emits only
     * once.
     */
    fun onError(message: String) {
        _transientError.value = message
    }

    fun clearTransientError() {
        _transientError.value = null
    }
}
