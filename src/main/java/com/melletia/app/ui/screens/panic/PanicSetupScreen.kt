/*
 * A Compose screen that configures, fires and disables a panic mode through PanicViewModel. It
 * collects the view model's state, asks it to refresh once when the screen appears, and shows the
 * current status in a card. A PIN field and a wipe switch hold local input until the activate
 * button passes both to setup. A wipe helper, taken from the application's Hilt entry point, runs
 * inside the trigger callback. Result messages and errors from the same state appear at the
 * bottom.
 */
package com.melletia.app.ui.screens.panic

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.melletia.app.AppEntryPoints
import com.melletia.app.panic.PanicViewModel
import dagger.hilt.android.EntryPointAccessors

@Composable
fun PanicSetupScreen(
    modifier: Modifier = Modifier,
    viewModel: PanicViewModel = hiltViewModel(),
) {
    // Each emission recomposes the screen; status, message and error are nullable, and each
    // section renders only while its value is non-null.
    val state by viewModel.state.collectAsState()
    var pin by remember { mutableStateOf("") }
    // The switch starts on, so setup asks for a wipe unless the user turns it off; remember keeps
    // both values through recomposition only, not across configuration changes.
    var wipe by remember { mutableStateOf(true) }

    // Keyed on Unit, this runs refresh once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { viewModel.refresh() }
    val context = LocalContext.current
    // Without keys, the entry point lookup happens once for as long as the screen stays composed.
    val paranoidWipe = remember {
        EntryPointAccessors.fromApplication(context.applicationContext, AppEntryPoints.ParanoidWipeEntryPoint::class.java).paranoidWipe()
    }

    Column(
        modifier = modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Modo pânico", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
        Text("Define um PIN secundário para disparar o modo pânico. Quando activado, toda a conta é limpa ou silenciada consoante a política.")

        // No card appears while status is null.
        state.status?.let { status ->
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(12.dp)) {
                    Text("Estado actual", fontWeight = FontWeight.Bold)
                    Text("Activo: ${status.enabled}")
                    Text("Wipe automático: ${status.wipeOnTrigger}")
                    Text("Disparos: ${status.triggerCount}")
                }
            }
        }

        OutlinedTextField(
            value = pin,
            onValueChange = { pin = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("PIN pânico") },
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Text("Limpar dados ao disparar", modifier = Modifier.weight(1f))
            Switch(checked = wipe, onCheckedChange = { wipe = it })
        }
        // Enabled only when the PIN has at least four characters of any kind: "123" keeps it
        // disabled, "abcd" enables it.
        Button(
            onClick = { viewModel.setup(pin, wipe) },
            modifier = Modifier.fillMaxWidth(),
            enabled = pin.length >= 4,
        ) { Text("Activar modo pânico") }
        // Trigger and disable are always enabled, whatever the current status.
        // With wipe on, firing also wipes this device, as SecurityRepository.triggerPanicAndWipeLocal does.
        OutlinedButton(
            onClick = { viewModel.trigger("manual") { if (state.status?.wipeOnTrigger == true) paranoidWipe.wipeEverything() } },
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Disparar modo pânico agora") }
        // Disable takes no input, so the PIN field and switch have no effect on it.
        OutlinedButton(
            onClick = { viewModel.disable() },
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Desactivar modo pânico") }

        state.message?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
        // A message and an error can show together, since each is checked on its own.
        state.error?.let { Text("Erro: $it", color = MaterialTheme.colorScheme.error) }
    }
}
