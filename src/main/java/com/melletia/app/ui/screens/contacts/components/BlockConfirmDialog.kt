/*
 * One dialog serves both directions: currentlyBlocked picks the title, the body text, the confirm
 * label and its colour. Neither button hides the dialog itself. The caller must stop showing it in
 * onConfirm or onDismiss.
 */
package com.melletia.app.ui.screens.contacts.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

/** Confirma bloquear ou desbloquear [userLabel], conforme [currentlyBlocked]. */
@Composable
fun BlockConfirmDialog(
    userLabel: String,
    currentlyBlocked: Boolean,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    // Tapping outside or pressing back calls the same onDismiss as Cancel, so the caller has only
    // one dismiss path to handle.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (currentlyBlocked) "Desbloquear $userLabel?" else "Bloquear $userLabel?") },
        text = {
            Text(
                if (currentlyBlocked) "$userLabel volta a poder enviar-te mensagens e ligar-te."
                else "Deixas de receber mensagens e chamadas de $userLabel.",
            )
        },
        confirmButton = {
            TextButton(onClick = onConfirm, modifier = Modifier.testTag("contact_block_confirm")) {
                // Blocking is labelled in the error colour and unblocking in primary. For example,
                // currentlyBlocked = false gives "Bloquear" in error red.
                Text(
                    if (currentlyBlocked) "Desbloquear" else "Bloquear",
                    color = if (currentlyBlocked) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
                )
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } },
    )
}
