/*
 * Renders a scrollable admin screen driven by the state flow of a Hilt-provided
 * DeveloperViewModel, showing usage and tier limits, API keys, webhooks and any error. The two
 * text fields keep their input in local remembered state. Each create button passes that input to
 * the view model and clears the field at once, without waiting for a result. Removing a key or
 * webhook sends only its id, and the lists redraw when the collected state changes. A newly
 * created raw key stays on screen while it is present in state.
 */
package com.melletia.app.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import com.melletia.app.admin.DeveloperViewModel

@Composable
fun DeveloperPortalScreen(
    modifier: Modifier = Modifier,
    viewModel: DeveloperViewModel = hiltViewModel(),
) {
    // collectAsState recomposes the screen whenever the view model emits a new state, and every
    // section below reads from that one snapshot.
    val state by viewModel.state.collectAsState()
    // Field text lives only in composition, and remember keeps it across recompositions.
    var newLabel by remember { mutableStateOf("") }
    var newWebhookUrl by remember { mutableStateOf("") }

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            text = "Portal developer",
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
        )

        // Usage
        state.usage?.let { usage ->
            Text("Pedidos: ${usage.requests}  |  Erros: ${usage.errors}")
        }
        // The usage and limits lines are skipped while either value is null.
        state.limits?.let { limits ->
            Text("Tier: ${limits.tier}  (${limits.requestsPerDay}/dia)")
        }

        // API Keys
        Text("API Keys", style = MaterialTheme.typography.titleMedium)
        OutlinedTextField(
            value = newLabel,
            onValueChange = { newLabel = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Nova key label") },
        )
        // The button stays disabled for blank or whitespace-only labels: "  " makes isNotBlank
        // false. The label is passed to createKey before the field is reset.
        Button(
            onClick = {
                viewModel.createKey(newLabel)
                newLabel = ""
            },
            enabled = newLabel.isNotBlank(),
        ) {
            Text("Criar key")
        }

        // The card shows while newKey is non-null. Its button calls consumeNewKey, which is the
        // only dismissal this screen offers.
        state.newKey?.let { rawKey ->
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(12.dp)) {
                    Text("Guarda esta chave — só é mostrada uma vez:", fontWeight = FontWeight.Bold)
                    Text(rawKey)
                    OutlinedButton(onClick = { viewModel.consumeNewKey() }) {
                        Text("Já guardei")
                    }
                }
            }
        }

        state.keys.forEach { key ->
            Card(modifier = Modifier.fillMaxWidth()) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        // The title falls back to the id when the label is null. The second line
                        // falls back to empty text when the prefix is null.
                        Text(key.label ?: key.id, fontWeight = FontWeight.Bold)
                        Text(key.prefix ?: "")
                    }
                    // Revocation calls deleteKey with the id directly, with no confirmation step.
                    OutlinedButton(onClick = { viewModel.deleteKey(key.id) }) {
                        Text("Revogar")
                    }
                }
            }
        }

        // Webhooks
        Text("Webhooks", style = MaterialTheme.typography.titleMedium)
        OutlinedTextField(
            value = newWebhookUrl,
            onValueChange = { newWebhookUrl = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("URL do webhook") },
        )
        // When validEvents is empty, the webhook is created for the single event
        // "message.received". Otherwise all valid events are sent, and this screen has no
        // per-event selection.
        Button(
            onClick = {
                viewModel.createWebhook(newWebhookUrl, state.validEvents.ifEmpty { listOf("message.received") })
                newWebhookUrl = ""
            },
            enabled = newWebhookUrl.isNotBlank(),
        ) {
            Text("Criar webhook")
        }

        state.webhooks.forEach { webhook ->
            Card(modifier = Modifier.fillMaxWidth()) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(webhook.url, fontWeight = FontWeight.Bold)
                        // joinToString uses its default ", " separator, so events ["a", "b"] show
                        // as "a, b".
                        Text(webhook.events.joinToString())
                    }
                    OutlinedButton(onClick = { viewModel.deleteWebhook(webhook.id) }) {
                        Text("Remover")
                    }
                }
            }
        }

        // The error text sits at the end of the scrolling column, so it can appear below the
        // visible area.
        state.error?.let { error ->
            Text("Erro: $error", color = MaterialTheme.colorScheme.error)
        }
    }
}
