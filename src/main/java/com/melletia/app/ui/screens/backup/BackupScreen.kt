/*
 * Runs the local backup export screen, where each export is a chain of steps in a fixed order. A
 * button press opens the system create-document picker with a suggested file name. A non-null
 * result Uri is stored with its action in passphraseDialogFor, which opens PassphraseDialog.
 * Confirming that dialog passes the passphrase as a CharArray, together with the Uri, to the
 * matching BackupViewModel export method. The view model's uiState disables both buttons while
 * work is in progress and drives BackupStatusBlock, whose OK button calls the view model's clear.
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
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.melletia.app.R
import com.melletia.app.ui.viewmodel.BackupAction
import com.melletia.app.ui.viewmodel.BackupUiState
import com.melletia.app.ui.viewmodel.BackupViewModel

/**
 * Tela de backup local.
 *
 * Permite exportar:
 *  - Backup de mensagens (extensão .melletia);
 *  - Backup de chaves Signal (extensão .melletia-keys).
 *
 * Fluxo de exportação:
 *   1. Utilizador toca no botão; é chamado `CreateDocument`;
 *   2. Após URI selecionado, é aberto um diálogo de passphrase;
 *   3. Passphrase confirmada → exporta conteúdo encriptado para o URI.
 */
@Composable
fun BackupScreen(
    modifier: Modifier = Modifier,
    viewModel: BackupViewModel = hiltViewModel(),
) {
    // Collected with the lifecycle, so each new state recomposes the screen, toggling the buttons
    // and changing the status block.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // Set to an entry with Uri.EMPTY just before a picker launches, and reset to null by both
    // picker callbacks whether or not a file was chosen.
    var pendingAction by remember { mutableStateOf<PendingExport?>(null) }
    // A non-null value shows the passphrase dialog for that action and destination Uri; dismissing
    // or confirming the dialog resets it to null.
    var passphraseDialogFor by remember { mutableStateOf<PendingExport?>(null) }

    // --- Exportação -----------------------------------------------------
    val createMessagesFile = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/octet-stream"),
    ) { uri: Uri? ->
        if (uri != null) {
            // A cancelled picker yields a null Uri, so no dialog opens and nothing is exported.
            passphraseDialogFor = PendingExport(BackupAction.ExportMessages, uri)
        }
        pendingAction = null
    }

    // Same flow as the messages launcher, but the stored entry carries ExportKeys, so confirming
    // calls exportSignalKeys.
    val createKeysFile = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/octet-stream"),
    ) { uri: Uri? ->
        if (uri != null) {
            passphraseDialogFor = PendingExport(BackupAction.ExportKeys, uri)
        }
        pendingAction = null
    }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            "Backup local",
            style = MaterialTheme.typography.titleLarge,
        )
        Text(
            "Os ficheiros são encriptados com a tua passphrase (AES-256-GCM). Guarda-os num sítio seguro — sem a passphrase o conteúdo é irrecuperável.",
            style = MaterialTheme.typography.bodyMedium,
        )

        Spacer(Modifier.height(8.dp))

        // Both buttons are disabled while uiState is InProgress, so a second export cannot start
        // from this screen until the current one finishes.
        Button(
            onClick = {
                pendingAction = PendingExport(BackupAction.ExportMessages, Uri.EMPTY)
                createMessagesFile.launch("melletia-mensagens.melletia")
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = uiState !is BackupUiState.InProgress,
        ) {
            Text(stringResource(R.string.backup_action_export_messages))
        }

        Button(
            onClick = {
                pendingAction = PendingExport(BackupAction.ExportKeys, Uri.EMPTY)
                createKeysFile.launch("melletia-chaves.melletia-keys")
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = uiState !is BackupUiState.InProgress,
        ) {
            Text(stringResource(R.string.backup_action_export_keys))
        }

        Spacer(Modifier.height(8.dp))

        // Estado da operação ----------------------------------------------
        BackupStatusBlock(uiState, onDismiss = viewModel::clear)
    }

    // Copied to a local val so the null check smart-casts, and the dialog lambdas keep this
    // PendingExport after passphraseDialogFor is set to null.
    val pending = passphraseDialogFor
    if (pending != null) {
        // Any action other than the two exports gets a generic title.
        val title = when (pending.action) {
            BackupAction.ExportMessages -> "Passphrase do backup de mensagens"
            BackupAction.ExportKeys -> "Passphrase do backup de chaves"
            else -> "Passphrase"
        }
        // onConfirm hides the dialog before dispatching; for any other action nothing is exported.
        PassphraseDialog(
            title = title,
            confirmLabel = "Exportar",
            onDismiss = { passphraseDialogFor = null },
            onConfirm = { chars ->
                passphraseDialogFor = null
                when (pending.action) {
                    BackupAction.ExportMessages ->
                        viewModel.exportMessages(chars, pending.uri)
                    BackupAction.ExportKeys ->
                        viewModel.exportSignalKeys(chars, pending.uri)
                    else -> Unit
                }
            },
        )
    }
}

// ── Diálogo de passphrase ───────────────────────────────────────────────
@Composable
fun PassphraseDialog(
    title: String,
    confirmLabel: String,
    onDismiss: () -> Unit,
    onConfirm: (CharArray) -> Unit,
    requireConfirmation: Boolean = true,
) {
    // Estado transitório do Composable. Não escapa do diálogo.
    var passphrase by remember { mutableStateOf("") }
    // Only compared when requireConfirmation is true; otherwise it is ignored.
    var confirm by remember { mutableStateOf("") }

    // Example: with requireConfirmation false, matches is true whatever confirm holds; with it
    // true, passphrase "abc" and confirm "ab" give false.
    val matches = !requireConfirmation || passphrase == confirm
    // An empty passphrase never enables confirm, even when both fields are empty and so equal.
    val canConfirm = passphrase.isNotEmpty() && matches

    // On confirm, the text is copied into a CharArray and both fields are emptied before onConfirm
    // receives the array.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = passphrase,
                    onValueChange = { passphrase = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.backup_passphrase_hint)) },
                    visualTransformation = PasswordVisualTransformation(),
                    singleLine = true,
                )
                // The second field appears only when confirmation is required; BackupScreen uses
                // the default of true.
                if (requireConfirmation) {
                    OutlinedTextField(
                        value = confirm,
                        onValueChange = { confirm = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(stringResource(R.string.backup_passphrase_confirm_hint)) },
                        visualTransformation = PasswordVisualTransformation(),
                        singleLine = true,
                    )
                    // The mismatch warning waits until both fields have text, so it does not show
                    // while only the first field is filled.
                    if (passphrase.isNotEmpty() && confirm.isNotEmpty() && passphrase != confirm) {
                        Text(
                            "As passphrases não coincidem.",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.error,
                        )
                    }
                }
            }
        },
        confirmButton = {
            TextButton(
                enabled = canConfirm,
                onClick = {
                    val chars = passphrase.toCharArray()
                    passphrase = ""; confirm = "" // limpa referências no Composable
                    onConfirm(chars)
                },
            ) { Text(confirmLabel) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                // Cancel calls the same onDismiss as tapping outside the dialog, leaving the typed
                // passphrase unused.
                Text(stringResource(R.string.action_cancel))
            }
        },
    )
}

/**
 * Renders one of the four BackupUiState cases as children of the caller's Column, so they pick up
 * its 12 dp spacing. Idle emits nothing. InProgress shows a spinner and a label. Success and Error
 * show the state's message in the primary or error colour, with an OK button that calls onDismiss.
 * BackupScreen passes viewModel::clear as onDismiss.
 */
@Composable
fun BackupStatusBlock(
    state: BackupUiState,
    onDismiss: () -> Unit,
) {
    when (state) {
        BackupUiState.Idle -> Unit
        is BackupUiState.InProgress -> {
            // The spinner and label have no wrapper of their own, so they stack as separate rows
            // in the caller's Column.
            CircularProgressIndicator()
            Text(
                "A processar…",
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        is BackupUiState.Success -> {
            Text(
                state.message,
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodyMedium,
            )
            // OK hands control back through onDismiss. In BackupScreen that clears the result in
            // the view model.
            TextButton(onClick = onDismiss) { Text("OK") }
        }
        is BackupUiState.Error -> {
            Text(
                state.message,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyMedium,
            )
            // Same dismissal path as the success case, so an error stays on screen until the user
            // acknowledges it.
            TextButton(onClick = onDismiss) { Text("OK") }
        }
    }
}
