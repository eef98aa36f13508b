/*
 * Shows the paranoid-mode status published by ParanoidViewModel, lets the user switch it and read
 * its counters, and offers a full wipe behind a confirmation dialog. State flows one way: from
 * viewModel.state into the UI. Toggles go back through viewModel.toggle, while the wipe bypasses
 * the view model and calls the object obtained from the application's Hilt entry point. The dialog
 * flag is local to this composable, and the wipe runs in the composition's coroutine scope.
 */
package com.melletia.app.ui.screens.paranoid

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.melletia.app.AppEntryPoints
import com.melletia.app.paranoid.ParanoidViewModel
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.launch

@Composable
fun ParanoidScreen(
    modifier: Modifier = Modifier,
    viewModel: ParanoidViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsState()
    // The scope is bound to this composition, so a wipe coroutine still running when the screen
    // leaves composition is cancelled.
    val scope = rememberCoroutineScope()
    // A plain remember, not rememberSaveable, so an open dialog closes again if the activity is
    // recreated.
    var showWipeDialog by remember { mutableStateOf(false) }
    val context = LocalContext.current
    // ParanoidWipe is resolved through a Hilt entry point
    val wipe = remember {
        EntryPointAccessors.fromApplication(
            context.applicationContext,
            AppEntryPoints.ParanoidWipeEntryPoint::class.java,
        ).paranoidWipe()
    }

    // The Unit key runs refresh once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.refresh() }

    // verticalScroll comes before padding, so the padding scrolls together with the content.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Modo paranoid", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text(
            "Quando activo, todas as mensagens recebidas auto-destroem após leitura, " +
                "screenshots são bloqueados e qualquer tentativa de encaminhamento é notificada ao remetente.",
        )

        Card(modifier = Modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text("Estado", fontWeight = FontWeight.Bold)
                    Text(if (state.status.enabled) "Activo" else "Inactivo")
                }
                // While a request is loading, the switch is swapped for a spinner, so no second
                // toggle can be sent mid-request.
                if (state.loading) {
                    CircularProgressIndicator()
                } else {
                    // The checked value comes only from the view model's state, so the switch
                    // visibly flips once the new status is published, not on tap.
                    Switch(
                        checked = state.status.enabled,
                        onCheckedChange = { viewModel.toggle(it) },
                    )
                }
            }
        }

        // Figures come from two sources: status gives active and wiped counts, stats gives totals
        // and blocked screenshots.
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding(12.dp)) {
                Text("Estatísticas", fontWeight = FontWeight.Bold)
                Text("Mensagens activas: ${state.status.activeMessages}")
                Text("Mensagens já apagadas: ${state.status.wipedCount}")
                Text("Total processado: ${state.stats.totalMessages}")
                Text("Screenshots bloqueados: ${state.stats.screenshotsBlocked}")
            }
        }

        // The button only opens the dialog; nothing is deleted until the dialog is confirmed.
        OutlinedButton(
            onClick = { showWipeDialog = true },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Apagar celular — destruição total irreversível")
        }

        // The error line appears only while state.error is non-null.
        state.error?.let {
            Text("Erro: $it", color = MaterialTheme.colorScheme.error)
        }
    }

    if (showWipeDialog) {
        // Dismissing by tapping outside or pressing back clears the flag just as Cancel does;
        // Confirm closes the dialog first and only then launches wipeEverything.
        AlertDialog(
            onDismissRequest = { showWipeDialog = false },
            title = { Text("Destruição total?") },
            text = {
                Text(
                    "Isto remove TODA a base de dados local, sessão e chaves. " +
                        "Esta acção não pode ser desfeita. Tens a certeza?",
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    showWipeDialog = false
                    scope.launch { wipe.wipeEverything() }
                }) {
                    Text("Confirmar")
                }
            },
            dismissButton = {
                TextButton(onClick = { showWipeDialog = false }) { Text("Cancelar") }
            },
        )
    }
}
