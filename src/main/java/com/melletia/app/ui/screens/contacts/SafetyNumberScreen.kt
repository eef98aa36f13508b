/*
 * Shows the safety number between the user and one peer through SafetyNumberViewModel. The load is
 * keyed on peerUserId, while peerLabel is used only in the displayed text. The Ready state carries
 * the formatted digits and an identityChanged flag. When that flag is set, a warning banner is
 * drawn above the explanation and the digits.
 */
package com.melletia.app.ui.screens.contacts

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

/**
 * Número de segurança entre mim e [peerLabel], para comparar fora da app; avisa quando a chave de
 * identidade do outro mudou.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SafetyNumberScreen(
    peerUserId: String,
    peerLabel: String,
    onBack: () -> Unit,
    viewModel: SafetyNumberViewModel = hiltViewModel(),
) {
    // Collected only while the lifecycle is at least STARTED; the state has no Idle case, so it
    // starts as Loading, an error or a ready number.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Keyed on peerUserId: recomposition with the same id does not reload, and a different id
    // restarts the effect and calls load with the new id.
    LaunchedEffect(peerUserId) { viewModel.load(peerUserId) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Número de segurança") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar") }
                },
            )
        },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Loading shows a spinner, and Error shows the view model's message as is.
            when (val s = state) {
                SafetyNumberUiState.Loading -> CircularProgressIndicator()
                is SafetyNumberUiState.Error -> Text(s.message, color = MaterialTheme.colorScheme.error)
                is SafetyNumberUiState.Ready -> {
                    // The banner comes first in the column, so when present it sits above the
                    // explanation and the digits.
                    if (s.identityChanged) {
                        // Modifier order matters: background is applied before padding, so the
                        // 12.dp inset lies inside the coloured area. Reversing them would leave
                        // the colour tight around the text.
                        Text(
                            "A chave de segurança de $peerLabel mudou. Confirma o número de novo antes de confiares nesta conversa.",
                            color = MaterialTheme.colorScheme.onErrorContainer,
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(MaterialTheme.colorScheme.errorContainer)
                                .padding(12.dp)
                                .testTag("safety_number_changed"),
                        )
                    }
                    // peerLabel is interpolated directly into the instruction text.
                    Text(
                        "Compara este número com o que $peerLabel vê no telemóvel dele. Se forem iguais, a conversa está cifrada ponta-a-ponta.",
                        style = MaterialTheme.typography.bodyMedium,
                        textAlign = TextAlign.Center,
                    )
                    // Monospace keeps every digit the same width, so groups line up when compared
                    // with the peer's screen. The test tag lets tests read the digits.
                    Text(
                        s.formatted,
                        style = MaterialTheme.typography.titleLarge.copy(fontFamily = FontFamily.Monospace),
                        textAlign = TextAlign.Center,
                        modifier = Modifier.testTag("safety_number_digits"),
                    )
                }
            }
        }
    }
}
