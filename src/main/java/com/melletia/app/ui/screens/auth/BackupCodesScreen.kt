/*
 * Shows the one-use recovery codes after two-factor setup and keeps them in local Compose state,
 * seeded from initialCodes, so the list can be replaced in place. The regenerate button calls the
 * view model with a callback that clears the busy flag and then either swaps in the new list or
 * stores an error text shown under the button. The copy button hands the current list to a private
 * helper that joins it into the clipboard. The back arrow and the done button both call the same
 * onDone.
 */
package com.melletia.app.ui.screens.auth

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.melletia.app.ui.components.MelletiaPrimaryButton
import com.melletia.app.ui.viewmodel.TwoFactorSetupViewModel

// ---------------------------------------------------------------------------
// Tela pós-setup: exibe os códigos de recuperação de uso único e permite
// copiá-los para a área de transferência ou regenerá-los.
// ---------------------------------------------------------------------------
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BackupCodesScreen(
    initialCodes: List<String>,
    onDone: () -> Unit,
    viewModel: TwoFactorSetupViewModel = hiltViewModel(),
) {
    // Plain remember with no keys runs its initializer once, so a later change to initialCodes
    // from the caller does not reset the list. It is not saveable state, so after an activity
    // recreation it starts again from initialCodes.
    var codes by remember { mutableStateOf(initialCodes) }
    // True while a regeneration request is pending. It disables the regenerate button, so a second
    // call cannot start before the first callback has run.
    var regenerating by remember { mutableStateOf(false) }
    // Null means no error line is composed. It is cleared before each new regeneration, so an old
    // failure does not stay visible during a retry.
    var errorMessage by remember { mutableStateOf<String?>(null) }
    val context = LocalContext.current
    val cs = MaterialTheme.colorScheme

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Códigos de recuperação") },
                navigationIcon = {
                    IconButton(onClick = onDone) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = cs.background,
                    navigationIconContentColor = cs.onBackground,
                    titleContentColor = cs.onBackground,
                ),
            )
        },
        containerColor = cs.background,
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .testTag("backup_codes_screen")
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Warning card drawn with a translucent error container, placed above the codes so it
            // is read first.
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = cs.errorContainer.copy(alpha = 0.4f)),
            ) {
                Column(Modifier.padding(16.dp)) {
                    Text(
                        "Guarde estes códigos em local seguro",
                        color = cs.error,
                        style = MaterialTheme.typography.titleSmall,
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(
                        "Cada código pode ser usado uma única vez. Eles não serão exibidos novamente.",
                        color = cs.onSurface,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            Spacer(Modifier.height(20.dp))

            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = cs.surfaceVariant),
            ) {
                Column(Modifier.padding(16.dp)) {
                    // Each code is one monospace Text line. An empty list leaves the card with
                    // only its padding.
                    codes.forEach { code ->
                        Text(
                            code,
                            color = cs.onSurfaceVariant,
                            fontFamily = FontFamily.Monospace,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                }
            }
            Spacer(Modifier.height(20.dp))

            // Reads codes when clicked, so after a successful regeneration it copies the new list,
            // not initialCodes.
            OutlinedButton(
                onClick = { copyCodesToClipboard(context, codes) },
                modifier = Modifier.fillMaxWidth().testTag("backup_codes_copy_button"),
            ) {
                Icon(Icons.Rounded.ContentCopy, contentDescription = null, modifier = Modifier.padding(end = 4.dp))
                Text("Copiar todos")
            }
            Spacer(Modifier.height(12.dp))

            // The flags are set before the view model call. If they were set after it, a callback
            // that returned at once would be overwritten and the button would stay disabled.
            OutlinedButton(
                onClick = {
                    regenerating = true
                    errorMessage = null
                    viewModel.regenerateBackupCodes { result ->
                        regenerating = false
                        // On success the whole list is replaced. On failure the old codes stay as
                        // they are, and a throwable with a null message shows the fixed fallback
                        // text.
                        result.onSuccess { newCodes -> codes = newCodes }
                            .onFailure { error ->
                                errorMessage = error.message ?: "Erro ao regenerar códigos"
                            }
                    }
                },
                modifier = Modifier.fillMaxWidth().testTag("backup_codes_regenerate_button"),
                enabled = !regenerating,
            ) {
                // While busy, a small spinner and a gap come before the label inside the same
                // button.
                if (regenerating) {
                    CircularProgressIndicator(strokeWidth = 2.dp, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(8.dp))
                }
                Text("Regenerar códigos")
            }

            // This block is composed only when the message is non-null, so no blank space is
            // reserved when there is no error.
            errorMessage?.let {
                Spacer(Modifier.height(8.dp))
                Text(it, color = cs.error, style = MaterialTheme.typography.bodySmall)
            }

            Spacer(Modifier.height(24.dp))
            // Calls the same onDone as the back arrow, so both exits behave the same.
            MelletiaPrimaryButton(
                text = "Concluído",
                onClick = onDone,
                modifier = Modifier.testTag("backup_codes_done_button"),
            )
            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * Copies the codes as plain text and confirms with a short toast.
 */
private fun copyCodesToClipboard(context: Context, codes: List<String>) {
    // An empty list returns early, with no clip and no toast.
    if (codes.isEmpty()) return
    // The safe cast yields null if the service is not a ClipboardManager. The clip is then skipped
    // below, but the toast is still shown.
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
    // One code per line, for example ["a1", "b2"] becomes "a1\nb2" with no trailing newline.
    val text = codes.joinToString("\n")
    // The first argument is only the clip's label; the joined codes are the content that is
    // pasted.
    clipboard?.setPrimaryClip(ClipData.newPlainText("Códigos de recuperação Melletia", text))
    Toast.makeText(context, "Códigos copiados", Toast.LENGTH_SHORT).show()
}
