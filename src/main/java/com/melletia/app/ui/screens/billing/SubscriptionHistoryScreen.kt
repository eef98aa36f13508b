/*
 * Renders a billing screen from the BillingViewModel's state flow. It asks the view model to load
 * history once, then shows one of three views: a centred spinner, a centred message, or a
 * scrolling list with a heading, an optional current-subscription card and one card per history
 * entry. Each card turns a SubscriptionDto into labelled Text rows and leaves out date rows whose
 * fields are null.
 */
package com.melletia.app.ui.screens.billing

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.melletia.app.billing.BillingViewModel
import com.melletia.app.billing.SubscriptionDto

/**
 * Shows the current subscription (if any) followed by the subscription history.
 */
@Composable
fun SubscriptionHistoryScreen(
    modifier: Modifier = Modifier,
    viewModel: BillingViewModel = hiltViewModel(),
) {
    // collectAsState recomposes the screen each time the view model publishes a new state.
    val state by viewModel.state.collectAsState()

    // With Unit as its key, the effect runs loadHistory once when the screen enters composition,
    // not on each recomposition.
    LaunchedEffect(Unit) { viewModel.loadHistory() }

    val current = state.subscription
    val history = state.history

    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        when {
            // This branch is checked before the empty branch, so an empty list that is still
            // loading shows the spinner rather than the message. Once history has entries, a
            // reload keeps the list on screen.
            state.historyLoading && history.isEmpty() -> CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center),
            )
            // Shows state.error when it is set, otherwise the fixed empty-state text. An error is
            // shown only when there is neither a current subscription nor any history.
            current == null && history.isEmpty() -> Text(
                state.error ?: "Ainda não há subscrições anteriores",
                modifier = Modifier.align(Alignment.Center),
            )
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                item { Text("Histórico de subscrições", fontWeight = FontWeight.Bold, fontSize = 18.sp) }

                if (current != null) {
                    item {
                        CurrentSubscriptionCard(sub = current)
                    }
                }

                // Worked key: an entry with a null id, tierKey "pro" and a null createdAt gets the
                // key "pro". If tierKey is also null, the key is "?".
                items(
                    history,
                    // Entries without an id fall back to tier + creation date.
                    key = { it.id ?: ((it.tierKey ?: "?") + (it.createdAt ?: "")) },
                ) { entry ->
                    HistoryEntryCard(entry = entry)
                }
            }
        }
    }
}

@Composable
private fun CurrentSubscriptionCard(sub: SubscriptionDto) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text("Subscrição actual", fontWeight = FontWeight.Bold)
            Text("Plano: ${sub.tierKey ?: "—"}")
            // Period dates are printed exactly as stored, and each row appears only when its value
            // is non-null.
            sub.currentPeriodStart?.let { Text("Início: $it") }
            sub.currentPeriodEnd?.let { Text("Fim: $it") }
        }
    }
}

@Composable
private fun HistoryEntryCard(entry: SubscriptionDto) {
    // Lowercasing makes "ACTIVE" and "active" match. Both spellings of cancelled share one label,
    // and any other status is shown as its raw text.
    val statusLabel = when (entry.status?.lowercase()) {
        "active" -> "Activa"
        "expired" -> "Expirada"
        "canceled" -> "Cancelada"
        "cancelled" -> "Cancelada"
        null -> "—"
        else -> entry.status
    }
    // Repeats the label's cases, so the colour always matches the label. Any unknown or null
    // status uses onSurface.
    val color = when (entry.status?.lowercase()) {
        "active" -> MaterialTheme.colorScheme.primary
        "expired" -> MaterialTheme.colorScheme.tertiary
        "canceled", "cancelled" -> MaterialTheme.colorScheme.error
        else -> MaterialTheme.colorScheme.onSurface
    }
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(entry.tierKey ?: "—", fontWeight = FontWeight.Bold)
            Text("Estado: $statusLabel", color = color)
            entry.createdAt?.let { Text("Criada: $it") }
            entry.cancelledAt?.let { Text("Cancelada: $it") }
        }
    }
}
