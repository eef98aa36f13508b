package com.melletia.app.ui.viewmodel

/** The four backup operations [BackupViewModel] runs. */
enum class BackupAction { ExportMessages, ExportKeys, ImportMessages, ImportKeys }

/** What the backup and restore screens show about the last operation. */
sealed class BackupUiState {
    data object Idle : BackupUiState()
    data class InProgress(val action: BackupAction) : BackupUiState()
    data class Success(val action: BackupAction, val message: String) : BackupUiState()
    data class Error(val action: BackupAction, val message: String) : BackupUiState()
}
