package com.melletia.app.ui.screens.billing

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.melletia.app.admin.AdminUtils
import com.melletia.app.billing.BillingViewModel

/**
 * Subscription overview (route billing): the plan the server reports, the quota, and the ways to
 * change it, which all go through the server's pages.
 */
@Composable
fun BillingOverviewScreen(
    modifier: Modifier = Modifier,
    viewModel: BillingViewModel = hiltViewModel(),
    onPlans: () -> Unit = {},
    onHistory: () -> Unit = {},
) {
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current

    LaunchedEffect(state.portalUrl) {
        state.portalUrl?.takeIf { it.isNotBlank() }?.let {
            openInCustomTab(context, it)
            viewModel.consumeUrl()
        }
    }

    Column(
        modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Subscrição", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        val sub = state.subscription
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(12.dp)) {
                Text("Plano: ${sub?.tierKey ?: "—"}", fontWeight = FontWeight.Bold)
                Text("Estado: ${sub?.status ?: "—"}")
                sub?.currentPeriodEnd?.let { Text("Renova/termina: $it") }
            }
        }
        state.quota?.let { q ->
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp)) {
                    Text("Quota", fontWeight = FontWeight.Bold)
                    Text("Mensagens: ${q.messagesSent} / ${q.messagesLimit}")
                    Text("Armazenamento: ${AdminUtils.formatBytes(q.storageUsed)} / ${AdminUtils.formatQuotaLimit(q.storageLimit)}")
                }
            }
        }
        Button(onClick = onPlans, modifier = Modifier.fillMaxWidth()) { Text("Ver planos") }
        OutlinedButton(onClick = onHistory, modifier = Modifier.fillMaxWidth()) { Text("Histórico") }
        OutlinedButton(onClick = { viewModel.openPortal() }, modifier = Modifier.fillMaxWidth()) { Text("Gerir subscrição") }
        if (sub != null && sub.tierKey != "free") {
            OutlinedButton(onClick = { viewModel.cancel() }, modifier = Modifier.fillMaxWidth()) { Text("Cancelar subscrição") }
        }
        state.message?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
        state.error?.let { Text("Erro: $it", color = MaterialTheme.colorScheme.error) }
    }
}
