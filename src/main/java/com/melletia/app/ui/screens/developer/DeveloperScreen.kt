/*
 * Shows a developer portal with four tabs that all share one DeveloperViewModel. Entering the
 * screen triggers a single refresh, and a local selected-tab index picks which tab body fills the
 * area below the tab row. The summary tab collects the view model's state flow and draws only the
 * parts that are present: tier limits, aggregate usage, daily and per-endpoint bar charts, and an
 * error line. The other tabs receive the same view model instance rather than creating their own.
 */
package com.melletia.app.ui.screens.developer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.melletia.app.admin.DeveloperViewModel
import com.melletia.app.ui.screens.admin.components.SimpleBarChart

@Composable
fun DeveloperScreen(
    modifier: Modifier = Modifier,
    viewModel: DeveloperViewModel = hiltViewModel(),
) {
    // Held with remember rather than rememberSaveable, so the index survives recomposition but
    // goes back to 0 if the activity is recreated.
    var selectedTab by remember { mutableStateOf(0) }
    // The label order must match the when branches below. Index 2 is "Webhooks" and maps to
    // WebhooksScreen, so reordering one list without the other shows the wrong body under a tab.
    val tabs = listOf(
        "Resumo",
        "Chaves API",
        "Webhooks",
        "Documentação API",
    )

    // The constant Unit key runs refresh once, when the screen enters composition. It does not run
    // again on recomposition or when switching tabs.
    LaunchedEffect(Unit) {
        viewModel.refresh()
    }

    Column(modifier = modifier.fillMaxSize()) {
        Text(
            text = "Portal developer",
            modifier = Modifier.padding(16.dp),
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
        )
        ScrollableTabRow(selectedTabIndex = selectedTab) {
            tabs.forEachIndexed { index, label ->
                Tab(
                    selected = selectedTab == index,
                    onClick = { selectedTab = index },
                    text = { Text(label) },
                )
            }
        }
        Box(modifier = Modifier.fillMaxSize()) {
            // Tabs only ever set an index from 0 to 3, so every click reaches a branch. Any other
            // value would leave the box empty.
            when (selectedTab) {
                0 -> DeveloperUsageTab(viewModel = viewModel)
                1 -> ApiKeysScreen(viewModel = viewModel)
                2 -> WebhooksScreen(viewModel = viewModel)
                3 -> ApiDocsScreen()
            }
        }
    }
}

@Composable
private fun DeveloperUsageTab(viewModel: DeveloperViewModel) {
    // collectAsState recomposes this tab on every emission, so each card reflects the latest state
    // after refresh completes.
    val state by viewModel.state.collectAsState()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // A null limits object omits the card entirely. A null tier inside it prints a dash
        // instead.
        state.limits?.let { limits ->
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(12.dp)) {
                    Text("Tier: ${limits.tier ?: "—"}", fontWeight = FontWeight.Bold)
                    Text("Chaves API: ${limits.apiKeysLimit}")
                    Text("Pedidos/dia: ${limits.requestsPerDay}")
                    Text("Webhooks: ${limits.webhooksLimit}")
                }
            }
        }
        state.usage?.let { usage ->
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(12.dp)) {
                    Text("Consumo agregado", fontWeight = FontWeight.Bold)
                    Text("Pedidos: ${usage.requests}")
                    Text("Erros: ${usage.errors}")
                }
            }
            // Each day becomes a date label paired with its count as a float; for example, a count
            // of 42 becomes 42f. Empty lists skip the card so no blank chart is drawn.
            if (usage.daily.isNotEmpty()) {
                Card(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(12.dp)) {
                        Text("Pedidos por dia", fontWeight = FontWeight.Bold)
                        SimpleBarChart(
                            points = usage.daily.map { it.date to it.count.toFloat() },
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                }
            }
            if (usage.topEndpoints.isNotEmpty()) {
                Card(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(12.dp)) {
                        Text("Endpoints mais usados", fontWeight = FontWeight.Bold)
                        // Endpoint names serve as the bar labels here. The daily chart keeps
                        // SimpleBarChart's default for showEveryNthLabel.
                        SimpleBarChart(
                            points = usage.topEndpoints.map { it.endpoint to it.count.toFloat() },
                            modifier = Modifier.fillMaxWidth(),
                            showEveryNthLabel = 1,
                        )
                    }
                }
            }
        }
        // The error is drawn after any cards, so an error can appear alongside limits or usage
        // that are already in state.
        state.error?.let {
            Text("Erro: $it", color = MaterialTheme.colorScheme.error)
        }
    }
}
