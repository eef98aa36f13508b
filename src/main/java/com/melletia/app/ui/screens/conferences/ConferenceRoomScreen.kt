package com.melletia.app.ui.screens.conferences

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.melletia.app.conference.ConferenceViewModel

/**
 * A conference room, plainly: joins [slug] on entry, lists the participants with their microphone,
 * camera and hand, and gives the own microphone, camera and hand and leaving. Leaving (or back)
 * leaves the room and then calls [onBack].
 */
@Composable
fun ConferenceRoomScreen(
    slug: String,
    onBack: () -> Unit,
    viewModel: ConferenceViewModel = hiltViewModel(),
) {
    val state by viewModel.room.collectAsStateWithLifecycle()
    LaunchedEffect(slug) { viewModel.joinRoom(slug) }
    val leave = { viewModel.leaveRoom(); onBack() }
    BackHandler(onBack = leave)

    Column(Modifier.fillMaxSize().padding(16.dp).testTag("conference_room")) {
        Text(state.conference?.name ?: slug, style = MaterialTheme.typography.titleLarge)
        when {
            state.loading -> CircularProgressIndicator(Modifier.padding(16.dp))
            state.error != null -> Text(state.error.orEmpty(), color = MaterialTheme.colorScheme.error)
            else -> LazyColumn(Modifier.weight(1f)) {
                items(state.participants, key = { it.userId }) { p ->
                    ListItem(
                        headlineContent = { Text(p.label + if (p.isHost) " · anfitrião" else "") },
                        supportingContent = {
                            Text(
                                listOfNotNull(
                                    if (p.micOn) "microfone ligado" else "microfone desligado",
                                    if (p.cameraOn) "câmara ligada" else "câmara desligada",
                                    "mão levantada".takeIf { p.handRaised },
                                ).joinToString(" · "),
                            )
                        },
                    )
                }
            }
        }
        val me = state.myState
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onClick = { viewModel.setMicOn(!me.micOn) }) { Text(if (me.micOn) "Silenciar" else "Microfone") }
            OutlinedButton(onClick = { viewModel.setCameraOn(!me.cameraOn) }) { Text(if (me.cameraOn) "Sem câmara" else "Câmara") }
            OutlinedButton(onClick = { viewModel.setHandRaised(!me.handRaised) }) { Text(if (me.handRaised) "Baixar mão" else "Mão") }
        }
        OutlinedButton(onClick = leave, modifier = Modifier.fillMaxWidth()) { Text("Sair") }
    }
}
