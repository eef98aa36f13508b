/*
 * Edits a nickname in local state seeded from currentNickname, where null starts as an empty
 * field. Save hands the trimmed text to onSave, so a value of only spaces reaches the caller as an
 * empty string. Closing the dialog is left to the caller's onSave and onDismiss.
 */
package com.melletia.app.ui.screens.contacts.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

/** Define a alcunha local de [userLabel]; guardar em branco remove-a. */
@Composable
fun NicknameDialog(
    currentNickname: String?,
    userLabel: String,
    onDismiss: () -> Unit,
    onSave: (String) -> Unit,
) {
    // The remember has no key, so if currentNickname changes while the dialog stays shown, the
    // field keeps its first value.
    var value by remember { mutableStateOf(currentNickname.orEmpty()) }
    // Cancel, an outside tap and back all go to onDismiss; only the save button passes the text
    // on.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Alcunha") },
        text = {
            OutlinedTextField(
                value = value,
                onValueChange = { value = it },
                label = { Text("Como $userLabel aparece para ti") },
                singleLine = true,
                modifier = Modifier.testTag("contact_nickname_field"),
            )
        },
        confirmButton = {
            TextButton(onClick = { onSave(value.trim()) }, modifier = Modifier.testTag("contact_nickname_save")) {
                // The save button sends value.trim(): "  Ana " is saved as "Ana".
                Text("Guardar")
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } },
    )
}
