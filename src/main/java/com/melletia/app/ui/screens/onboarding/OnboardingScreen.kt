package com.melletia.app.ui.screens.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.melletia.app.ui.viewmodel.OnboardingViewModel

private val pages = listOf(
    OnboardingPage(Icons.Filled.Lock, "Cifrado de ponta a ponta", "Só tu e quem recebe conseguem ler as mensagens."),
    OnboardingPage(Icons.Filled.Videocam, "Chamadas e salas de vídeo", "Fala a dois ou reúne a equipa numa sala."),
    OnboardingPage(Icons.Filled.Shield, "Tu decides", "PIN, modo paranóico e apagamento total estão nas definições."),
)

/** The introduction shown once after sign-up, until [OnboardingViewModel.onboardingCompleted]. */
@Composable
fun OnboardingScreen(onFinished: () -> Unit, viewModel: OnboardingViewModel = hiltViewModel()) {
    val completed by viewModel.onboardingCompleted.collectAsStateWithLifecycle()
    LaunchedEffect(completed) { if (completed) onFinished() }
    var index by rememberSaveable { mutableIntStateOf(0) }
    val page = pages[index]
    val finish = { viewModel.markCompleted() }
    Column(
        Modifier.fillMaxSize().padding(32.dp).testTag("onboarding_screen"),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(page.icon, contentDescription = null, modifier = Modifier.size(64.dp), tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.height(24.dp))
        Text(page.title, style = MaterialTheme.typography.headlineSmall)
        Spacer(Modifier.height(12.dp))
        Text(page.description, style = MaterialTheme.typography.bodyLarge)
        Spacer(Modifier.height(32.dp))
        Button(
            onClick = { if (index < pages.lastIndex) index++ else finish() },
            modifier = Modifier.testTag("onboarding_next"),
        ) { Text(if (index < pages.lastIndex) "Seguinte" else "Começar") }
        TextButton(onClick = { finish() }, modifier = Modifier.testTag("onboarding_skip")) { Text("Saltar") }
    }
}
