/*
 * Drives the backup-restore flow for two kinds of file, messages and keys, through one shared
 * piece of pending state. Choosing a file in the system document picker stores its action and URI
 * as a pending import. That pending import opens a passphrase dialog, and confirming the dialog
 * hands the passphrase and URI to the matching view-model import call. The view model's UI state
 * disables both pickers while an import is in progress and feeds the status block below them.
 */
package com.melletia.app.ui.screens.backup

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.melletia.app.ui.viewmodel.BackupAction
import com.melletia.app.ui.viewmodel.BackupUiState
import com.melletia.app.ui.viewmodel.BackupViewModel

/**
 * Backup restore screen. Two flows: messages and keys. Each prompts the
 * user for the backup passphrase before importing the chosen file.
 *
 * The backup is **additive**: it does not delete the data already on-device.
 */
@Composable
fun RestoreScreen(
    modifier: Modifier = Modifier,
    viewModel: BackupViewModel = hiltViewModel()
) {
    // Collected with the lifecycle, so updates stop while the screen is below the started state;
    // every recomposition reads the latest value.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Non-null only between picking a file and closing the dialog; kept with remember, so it
    // survives recomposition but is not saved across activity recreation.
    var passphraseDialogFor by remember { mutableStateOf<PendingImport?>(null) }

    // A cancelled picker returns a null URI, which leaves the pending state untouched and shows no
    // dialog.
    val openMessagesFile = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri: Uri? ->
        if (uri != null) passphraseDialogFor = PendingImport(BackupAction.ImportMessages, uri)
    }
    val openKeysFile = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri: Uri? ->
        if (uri != null) passphraseDialogFor = PendingImport(BackupAction.ImportKeys, uri)
    }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text("Restaurar backup", style = MaterialTheme.typography.titleLarge)
        Text(
            "Importa um ficheiro previamente exportado. O backup é aditivo — " +
                "não apaga os teus dados actuais.",
            style = MaterialTheme.typography.bodyMedium
        )

        Spacer(Modifier.height(8.dp))
        // OpenDocument takes a list of MIME types, and the wildcard entry lets any file be picked;
        // the button is disabled while the state is InProgress, so a second import cannot start
        // over a running one.
        Button(
            onClick = {
                openMessagesFile.launch(
                    arrayOf(
                        "application/octet-stream",
                        "*/*"
                    )
                )
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = state !is BackupUiState.InProgress
        ) {
            Text("Escolher backup de mensagens…")
        }

        Button(
            onClick = {
                openKeysFile.launch(
                    arrayOf(
                        "application/octet-stream",
                        "*/*"
                    )
                )
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = state !is BackupUiState.InProgress
        ) {
            Text("Escolher backup de chaves…")
        }

        Spacer(Modifier.height(8.dp))
        // Dismissing the status calls the view model's clear, which resets the shared state this
        // screen reads.
        BackupStatusBlock(state = state, onDismiss = viewModel::clear)
    }

    // The else branches cover any other BackupAction value: they give a generic title, and
    // confirming does nothing.
    passphraseDialogFor?.let { pending ->
        val title = when (pending.action) {
            BackupAction.ImportMessages -> "Passphrase do backup de mensagens"
            BackupAction.ImportKeys -> "Passphrase do backup de chaves"
            else -> "Passphrase"
        }
        // The pending state is cleared before the import call, so the dialog closes at once
        // whatever the import's outcome.
        PassphraseDialog(
            title = title,
            confirmLabel = "Importar",
            onDismiss = { passphraseDialogFor = null },
            onConfirm = { pass ->
                passphraseDialogFor = null
                when (pending.action) {
                    BackupAction.ImportMessages -> viewModel.importMessages(pass, pending.uri)
                    BackupAction.ImportKeys -> viewModel.importSignalKeys(pass, pending.uri)
                    else -> Unit
                }
            },
            requireConfirmation = false
        )
    }
}
