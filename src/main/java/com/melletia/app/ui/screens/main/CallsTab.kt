/*
 * Draws the call history from CallsViewModel, collecting four flows: list state, filter, query and
 * whether more pages exist. Each control writes back through a view-model setter, so the view
 * model owns the search text and the filter, and this screen only mirrors them. Success rows are
 * built from each call's type, outcome, direction and start time. A trailing button asks for more
 * while hasMore is true.
 */
package com.melletia.app.ui.screens.main

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.melletia.app.domain.model.CallDirection
import com.melletia.app.domain.model.CallOutcome
import com.melletia.app.domain.model.CallType
import com.melletia.app.ui.viewmodel.CallFilter
import com.melletia.app.ui.viewmodel.CallsViewModel
import com.melletia.app.ui.viewmodel.ListUiState

/**
 * The Chamadas tab: the call history, newest first as the server sends it, searched and filtered,
 * 25 at a time ("Carregar mais" shows the next 25); a row opens its detail.
 */
@Composable
internal fun CallsTab(
    onOpenCallDetail: (callId: String) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: CallsViewModel = hiltViewModel(),
) {
    // All four flows are collected only while the lifecycle is at least STARTED.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val filter by viewModel.filter.collectAsStateWithLifecycle()
    // The field shows this flow, not local state, so the text on screen is whatever setQuery last
    // stored.
    val query by viewModel.query.collectAsStateWithLifecycle()
    val hasMore by viewModel.hasMore.collectAsStateWithLifecycle()
    Column(modifier) {
        Text(
            MainTab.Calls.label,
            style = MaterialTheme.typography.titleLarge,
            modifier = Modifier.padding(16.dp),
        )
        // Each keystroke goes straight to setQuery.
        OutlinedTextField(
            value = query,
            onValueChange = viewModel::setQuery,
            placeholder = { Text("Pesquisar chamadas") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).testTag("calls_search_field"),
        )
        // The chip row scrolls sideways, so all four chips stay reachable on narrow screens.
        Row(Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Chip order is fixed by this list. Test tags use the lowercased enum name:
            // CallFilter.MISSED gives "calls_filter_missed".
            listOf(CallFilter.ALL to "Todas", CallFilter.MISSED to "Perdidas", CallFilter.INCOMING to "Recebidas", CallFilter.OUTGOING to "Efectuadas").forEach { (f, label) ->
                FilterChip(
                    selected = filter == f,
                    onClick = { viewModel.setFilter(f) },
                    label = { Text(label) },
                    modifier = Modifier.testTag("calls_filter_${f.name.lowercase()}"),
                )
            }
        }
        when (val s = state) {
            // Loading fills the remaining space so the spinner is centred below the filters.
            ListUiState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            is ListUiState.Error -> Text(s.message, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(16.dp))
            is ListUiState.Success -> if (s.items.isEmpty()) {
                // An empty Success shows plain text and no load-more button.
                Text("Sem chamadas", modifier = Modifier.padding(16.dp))
            } else {
                LazyColumn(Modifier.testTag("calls_list")) {
                    items(s.items, key = { it.id }) { call ->
                        val type = if (call.type == CallType.VIDEO) "Vídeo" else "Áudio"
                        // Outcome is checked before direction, so a missed call reads "Perdida"
                        // whatever its direction. Only a non-missed OUTGOING call reads
                        // "Efectuada", and every other call falls to "Recebida".
                        val direction = when {
                            call.outcome == CallOutcome.MISSED -> "Perdida"
                            call.direction == CallDirection.OUTGOING -> "Efectuada"
                            else -> "Recebida"
                        }
                        // listOfNotNull drops startedAt if it is null. An outgoing video call
                        // without a start time reads "Vídeo · Efectuada".
                        ListItem(
                            headlineContent = { Text(call.peerLabel) },
                            supportingContent = { Text(listOfNotNull(type, direction, call.startedAt).joinToString(" · ")) },
                            modifier = Modifier.clickable { onOpenCallDetail(call.id) },
                        )
                    }
                    // Appended after the rows only when hasMore is true, and only inside a
                    // non-empty Success.
                    if (hasMore) {
                        item {
                            // Each tap asks the view model for the next page, and the new rows
                            // arrive through uiState.
                            OutlinedButton(onClick = viewModel::loadMore, modifier = Modifier.padding(16.dp).testTag("calls_load_more")) { Text("Carregar mais") }
                        }
                    }
                }
            }
        }
    }
}
