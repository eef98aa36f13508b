/*
 * Shows the user's own contact QR code and, below it, a text field for the content of someone
 * else's code, both driven by ContactsViewModel. On entering composition, loadMyQr fills
 * qrLoadState, and the upper half draws it as a spinner, an error or the QR image. The lower half
 * sends the trimmed field text through scanQr and draws qrScanState under the button. Editing the
 * field calls clearQrScanState, so an earlier scan result disappears as soon as the text changes.
 */
package com.melletia.app.ui.screens.contacts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.melletia.app.ui.components.QrCodeImage
import com.melletia.app.ui.viewmodel.ContactsViewModel
import com.melletia.app.ui.viewmodel.QrLoadState
import com.melletia.app.ui.viewmodel.QrScanState

/**
 * O meu código QR de contacto e, por baixo, a leitura do código de outra pessoa: o conteúdo lido
 * é entregue como os dados do QR a [ContactsViewModel.scanQr].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun QrCodeScreen(
    onBack: () -> Unit,
    viewModel: ContactsViewModel = hiltViewModel(),
) {
    // Lifecycle-aware collection: the flow is only collected while the screen's lifecycle is at
    // least STARTED.
    val loadState by viewModel.qrLoadState.collectAsStateWithLifecycle()
    val scanState by viewModel.qrScanState.collectAsStateWithLifecycle()
    // Held with remember, not rememberSaveable, so the typed text survives recomposition but not
    // recreation of the activity.
    var scanned by remember { mutableStateOf("") }

    // Unit key: the load runs once each time this screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.loadMyQr() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Código QR") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar") }
                },
            )
        },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Idle and Loading both show the spinner, so the moment before loadMyQr starts looks
            // the same as loading.
            when (val s = loadState) {
                QrLoadState.Idle, QrLoadState.Loading -> CircularProgressIndicator()
                is QrLoadState.Error -> Text(s.message, color = MaterialTheme.colorScheme.error)
                is QrLoadState.Success -> {
                    // Success can still carry no usable payload; a null here gets its own error
                    // text instead of an empty image.
                    val payload = s.qr.getBestPayload()
                    if (payload == null) {
                        Text("O servidor não devolveu um código", color = MaterialTheme.colorScheme.error)
                    } else {
                        // Fixed 220.dp size, centred by the column's horizontal alignment.
                        QrCodeImage(data = payload, size = 220.dp)
                        Text("Mostra este código a quem te quer adicionar", style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
            HorizontalDivider()
            Text("Ler o código de outra pessoa", style = MaterialTheme.typography.titleMedium)
            // Single-line field with a test tag. Its value is only local state until the button
            // sends it.
            OutlinedTextField(
                value = scanned,
                onValueChange = { scanned = it; viewModel.clearQrScanState() },
                label = { Text("Conteúdo do código") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().testTag("qr_scan_field"),
            )
            // Disabled while the field is blank or a scan is Sending, so a second tap cannot
            // resubmit until the state moves on. Blank means whitespace-only too: "   " keeps the
            // button disabled. The text is trimmed before sending, so "  abc " is sent as "abc".
            Button(
                onClick = { viewModel.scanQr(scanned.trim()) },
                enabled = scanned.isNotBlank() && scanState !is QrScanState.Sending,
                modifier = Modifier.testTag("qr_scan_submit"),
            ) { Text("Adicionar contacto") }
            // Idle draws nothing, and Success shows the returned note in the primary colour. Any
            // later edit of the field resets this back to Idle.
            when (val s = scanState) {
                QrScanState.Sending -> CircularProgressIndicator()
                is QrScanState.Success -> Text(s.note, color = MaterialTheme.colorScheme.primary)
                is QrScanState.Error -> Text(s.message, color = MaterialTheme.colorScheme.error)
                QrScanState.Idle -> Unit
            }
        }
    }
}
