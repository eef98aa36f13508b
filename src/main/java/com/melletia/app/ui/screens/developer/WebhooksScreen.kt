/*
 * Registers a webhook URL for chosen events and lists existing webhooks with a remove button, all
 * through DeveloperViewModel.state. The event chips come from state.validEvents, and the chosen
 * events live in a local snapshot list. Submitting passes the trimmed URL and a copy of that list
 * to createWebhook, then clears both inputs. Errors from the view model appear under the button.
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
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import com.melletia.app.admin.DeveloperViewModel

/** Webhooks tab: the registered webhooks and a form that subscribes a URL to chosen events. */
@Composable
fun WebhooksScreen(
    modifier: Modifier = Modifier,
    viewModel: DeveloperViewModel = hiltViewModel()
) {
    // collectAsState is not lifecycle-aware: it keeps collecting for as long as this composable is
    // in composition.
    val state by viewModel.state.collectAsState()
    var url by remember { mutableStateOf("") }
    // A snapshot list, so add, remove and clear recompose the chips. It uses remember only, so the
    // selection is lost if the activity is recreated.
    val events = remember { mutableStateListOf<String>() }

    Column(modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Webhooks", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        OutlinedTextField(
            value = url,
            onValueChange = { url = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("URL do webhook") },
            singleLine = true
        )
        // Scrolls sideways, so any number of valid events fits in one row.
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Each chip toggles its event in or out of the selection. Order in the list follows
            // tap order, not validEvents order.
            state.validEvents.forEach { event ->
                FilterChip(
                    selected = event in events,
                    onClick = { if (event in events) events.remove(event) else events.add(event) },
                    label = { Text(event) }
                )
            }
        }
        // toList() copies the selection before events.clear() runs, so createWebhook receives the
        // chosen events rather than the emptied list. The form is cleared at once without waiting
        // for a result, so a failed create also leaves it empty. The button is enabled only with a
        // non-blank URL and at least one event.
        Button(
            onClick = {
                viewModel.createWebhook(url.trim(), events.toList())
                url = ""
                events.clear()
            },
            enabled = url.isNotBlank() && events.isNotEmpty()
        ) { Text("Criar webhook") }
        // Shown only while state.error is non-null.
        state.error?.let { Text("Erro: $it", color = MaterialTheme.colorScheme.error) }

        LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Keyed by id, so adding or removing a webhook keeps the other cards' identity in the
            // lazy list.
            items(state.webhooks, key = { it.id }) { webhook ->
                Card(Modifier.fillMaxWidth()) {
                    Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        // weight(1f) gives the text column all width left after the button, so a
                        // long URL wraps instead of pushing the button off the card.
                        Column(Modifier.weight(1f)) {
                            Text(webhook.url, fontWeight = FontWeight.Bold)
                            Text(webhook.events.joinToString(), style = MaterialTheme.typography.bodySmall)
                            Text(if (webhook.active) "Activo" else "Inactivo", style = MaterialTheme.typography.bodySmall)
                        }
                        // Deletes straight away by id, with no confirmation step.
                        OutlinedButton(onClick = { viewModel.deleteWebhook(webhook.id) }) { Text("Remover") }
                    }
                }
            }
        }
    }
}
