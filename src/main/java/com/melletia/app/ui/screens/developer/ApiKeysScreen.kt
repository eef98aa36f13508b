/*
 * Shows a Compose screen where the user lists, creates and revokes API keys, all driven by
 * DeveloperViewModel's state. The screen loads the keys once, then redraws whenever the state
 * changes. The create dialog collects a label and a set of scopes and passes them to createKey. A
 * returned secret appears in a banner until consumeNewKey is called. Each row's revoke button
 * calls deleteKey. The screen itself holds only the dialog's open flag. The dialog keeps its own
 * label and scope selection.
 */
package com.melletia.app.ui.screens.developer

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.melletia.app.admin.ApiKeyDto
import com.melletia.app.admin.DeveloperViewModel

@Composable
fun ApiKeysScreen(
    modifier: Modifier = Modifier,
    viewModel: DeveloperViewModel = hiltViewModel()
) {
    // collectAsState recomposes the screen on every emission, so error, newKey, keys and
    // validScopes are all read from one consistent snapshot.
    val state by viewModel.state.collectAsState()
    var showDialog by remember { mutableStateOf(false) }

    // Keying on Unit runs refresh once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.refresh() }

    Column(
        modifier = modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Header
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
            Text("Chaves API", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            Button(onClick = { showDialog = true }) { Text("↻ Criar") }
        }
        // The error line appears only while state.error is non-null.
        state.error?.let { Text("Erro: $it", color = MaterialTheme.colorScheme.error) }

        // New key banner (shown only once after creation)
        state.newKey?.let { key ->
            Card(
                modifier = Modifier.fillMaxWidth(),
            ) {
                Column(Modifier.padding(12.dp)) {
                    Text("Guarda esta chave — só é mostrada uma vez:", fontWeight = FontWeight.Bold)
                    Text(key)
                    // The banner stays visible as long as state.newKey is non-null, and this
                    // button is the only control here that asks the view model to clear it.
                    OutlinedButton(onClick = { viewModel.consumeNewKey() }) { Text("OK") }
                }
            }
        }

        LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Keying rows by id keeps each row's identity when keys are removed. The ids must be
            // unique, because LazyColumn rejects duplicate keys.
            items(state.keys, key = { it.id }) { item ->
                ApiKeyItem(item, viewModel)
            }
        }
    }

    // Closing the dialog removes it from composition, so its remembered label and scope selection
    // start empty the next time it opens.
    if (showDialog) {
        CreateApiKeyDialog(
            availableScopes = state.validScopes,
            onDismiss = { showDialog = false },
            onCreate = { label, scopes ->
                viewModel.createKey(label, scopes)
                showDialog = false
            }
        )
    }
}

@Composable
private fun CreateApiKeyDialog(
    availableScopes: List<String>,
    onDismiss: () -> Unit,
    onCreate: (label: String, scopes: List<String>) -> Unit
) {
    var label by remember { mutableStateOf("") }
    // A snapshot list makes chip toggles trigger recomposition, and it keeps the scopes in the
    // order they were selected.
    val selectedScopes = remember { mutableStateListOf<String>() }

    // Confirm stays disabled while the label is blank, for example "   ". The label is passed
    // untrimmed, and an empty scope list is allowed.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { onCreate(label, selectedScopes.toList()) },
                enabled = label.isNotBlank()
            ) { Text("Criar") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } },
        title = { Text("Nova chave API") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = label,
                    onValueChange = { label = it },
                    label = { Text("Nome da chave") },
                    singleLine = true
                )
                Text("Âmbitos (scopes)")
                // Horizontal scrolling lets a long row of scope chips extend past the dialog
                // width.
                Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    availableScopes.forEach { scope ->
                        val selected = scope in selectedScopes
                        // Each tap toggles membership. Selecting "read" and then "write" gives
                        // ["read","write"], and tapping "read" again leaves ["write"].
                        FilterChip(
                            selected = selected,
                            onClick = {
                                if (scope in selectedScopes) selectedScopes.remove(scope) else selectedScopes.add(scope)
                            },
                            label = { Text(scope) }
                        )
                    }
                }
            }
        }
    )
}

@Composable
private fun ApiKeyItem(item: ApiKeyDto, viewModel: DeveloperViewModel) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // A key without a label is shown by its id.
                Text(item.label ?: item.id, fontWeight = FontWeight.Bold)
                item.prefix?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                if (item.scopes.isNotEmpty()) Text(item.scopes.joinToString(), style = MaterialTheme.typography.bodySmall)
                // Missing timestamps appear as a dash, and present values are printed exactly as
                // received.
                Text("Último uso: ${item.lastUsedAt ?: "—"}  |  Criada: ${item.createdAt ?: "—"}", style = MaterialTheme.typography.bodySmall)
            }
            // Revoking calls deleteKey immediately, with no confirmation step. The row disappears
            // only when the view model's key list changes.
            OutlinedButton(onClick = { viewModel.deleteKey(item.id) }) { Text("Revogar") }
        }
    }
}
