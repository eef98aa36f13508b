/*
 * Runs passphrase-protected backup exports and imports through BackupManager and publishes their
 * progress as one BackupUiState stream. Each public operation goes through launchWithPassphrase.
 * That method sets InProgress right away, then runs the manager call on viewModelScope, where
 * success or failure replaces the state. Calls are not serialized: a second operation overwrites
 * the state of the first, and the last write wins.
 */
package com.melletia.app.ui.viewmodel

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melletia.app.backup.BackupManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Accepts a [CharArray] passphrase from the UI, forwards a copy of it to
 * [BackupManager], and wipes that copy once the operation has finished.
 */
@HiltViewModel
class BackupViewModel @Inject constructor(
    private val backupManager: BackupManager
) : ViewModel() {

    /**
     * Single source of UI state. Every operation and emitError write here, and only the read-only
     * view is exposed.
     */
    private val _uiState = MutableStateFlow<BackupUiState>(BackupUiState.Idle)
    val uiState: StateFlow<BackupUiState> = _uiState.asStateFlow()

    /** Launches an export of the messages to [destination]. */
    fun exportMessages(passphrase: CharArray, destination: Uri) {
        launchWithPassphrase(BackupAction.ExportMessages, passphrase) { pass ->
            backupManager.exportMessages(pass, destination)
                .onSuccess {
                    _uiState.value = BackupUiState.Success(
                        BackupAction.ExportMessages,
                        "Backup de mensagens guardado com sucesso."
                    )
                }
                .onFailure { emitError(BackupAction.ExportMessages, it) }
        }
    }

    /** Launches an export of the Signal keys to [destination]. */
    fun exportSignalKeys(passphrase: CharArray, destination: Uri) {
        launchWithPassphrase(BackupAction.ExportKeys, passphrase) { pass ->
            backupManager.exportSignalKeys(pass, destination)
                .onSuccess {
                    _uiState.value = BackupUiState.Success(
                        BackupAction.ExportKeys,
                        "Backup de chaves Signal guardado com sucesso."
                    )
                }
                .onFailure { emitError(BackupAction.ExportKeys, it) }
        }
    }

    /**
     * Unlike the other success messages, this one is built from the counts the import returns,
     * e.g. 3 conversations, 120 messages and 5 contacts.
     */
    fun importMessages(passphrase: CharArray, source: Uri) {
        launchWithPassphrase(BackupAction.ImportMessages, passphrase) { pass ->
            backupManager.importMessages(pass, source)
                .onSuccess { stats ->
                    _uiState.value = BackupUiState.Success(
                        BackupAction.ImportMessages,
                        "Importado: ${stats.conversations} conversas, ${stats.messages} " +
                            "mensagens, ${stats.contacts} contactos."
                    )
                }
                .onFailure { emitError(BackupAction.ImportMessages, it) }
        }
    }

    fun importSignalKeys(passphrase: CharArray, source: Uri) {
        launchWithPassphrase(BackupAction.ImportKeys, passphrase) { pass ->
            backupManager.importSignalKeys(pass, source)
                .onSuccess {
                    _uiState.value = BackupUiState.Success(
                        BackupAction.ImportKeys,
                        "Chaves Signal restauradas com sucesso."
                    )
                }
                .onFailure { emitError(BackupAction.ImportKeys, it) }
        }
    }

    /** Resets the UI state to [BackupUiState.Idle]. */
    fun clear() {
        _uiState.value = BackupUiState.Idle
    }

    /**
     * Takes an owned copy of the passphrase, scrubs the caller's buffer
     * immediately, transitions to [BackupUiState.InProgress], and runs [block]
     * on [viewModelScope]. The owned copy is wiped in the `finally` even if
     * [block] throws.
     */
    private fun launchWithPassphrase(
        action: BackupAction,
        passphrase: CharArray,
        block: suspend (CharArray) -> Unit
    ) {
        // The coroutine works on this copy, because the next line zeroes the caller's array before
        // block ever runs.
        val owned = passphrase.copyOf()
        // After this call the caller's array holds only NUL characters, so the UI must not reuse
        // it for a retry.
        passphrase.fill('\u0000')
        // Set synchronously so observers see InProgress before the coroutine is scheduled.
        _uiState.value = BackupUiState.InProgress(action)
        viewModelScope.launch {
            try {
                block(owned)
            } catch (t: Throwable) {
                // Exceptions thrown out of block, as opposed to failures handled by onFailure,
                // still end as an Error state for the same action.
                emitError(action, t)
            } finally {
                // Runs on success, on failure and on cancellation, so the copy does not outlive
                // the coroutine.
                owned.fill('\u0000')
            }
        }
    }

    /**
     * Falls back to a generic message when the throwable carries none. Internal visibility lets
     * other code in the module report errors the same way.
     */
    internal fun emitError(action: BackupAction, t: Throwable) {
        _uiState.value = BackupUiState.Error(
            action,
            t.message ?: "Ocorreu um erro inesperado."
        )
    }
}
