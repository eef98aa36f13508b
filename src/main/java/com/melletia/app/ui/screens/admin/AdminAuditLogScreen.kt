package com.melletia.app.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.melletia.app.admin.AdminUtils
import com.melletia.app.admin.AuditViewModel

/** Admin audit log (route admin_logs): alerts, an export and the entries with their hashes. */
@Composable
fun AdminAuditLogScreen(
    modifier: Modifier = Modifier,
    viewModel: AuditViewModel = hiltViewModel(),
    onBack: (() -> Unit)? = null,
) {
    RequireAdmin(modifier = modifier, onBack = onBack) {
        val state by viewModel.state.collectAsState()
        LaunchedEffect(Unit) { viewModel.load() }
        LazyColumn(modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            item { Text("Registo de auditoria (${state.total})", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold) }
            state.error?.let { item { Text("Erro: $it", color = MaterialTheme.colorScheme.error) } }
            state.alerts?.let { a ->
                item { Text("Alertas: ${a.criticalCount} críticos, ${a.warningCount} avisos", fontWeight = FontWeight.Bold) }
                items(a.alerts) { alert ->
                    Text("[${alert.severity ?: "—"}] ${alert.message ?: alert.type ?: ""}", color = MaterialTheme.colorScheme.error)
                }
            }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = { viewModel.export("json") }) { Text("Exportar JSON") }
                    OutlinedButton(onClick = { viewModel.export("csv") }) { Text("Exportar CSV") }
                }
            }
            state.export?.let { e -> item { Text("Exportado: ${e.count} entradas (${e.format ?: "—"})") } }
            items(state.logs, key = { it.id }) { log ->
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp)) {
                        Text(AdminUtils.ACTION_LABELS[log.action] ?: (log.action ?: "—"), fontWeight = FontWeight.Bold)
                        Text("${log.actorUsername ?: log.actorId ?: "—"} · ${log.subjectType ?: ""} ${log.subjectId ?: ""}", style = MaterialTheme.typography.bodySmall)
                        Text("${log.createdAt ?: ""}  hash ${log.payloadHash?.take(12) ?: "—"}", style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
    }
}
