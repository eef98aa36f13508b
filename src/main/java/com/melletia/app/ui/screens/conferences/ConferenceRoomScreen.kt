/*
 * Connects the conference room UI to ConferenceViewModel. Every shown value comes from a view
 * model flow collected with the lifecycle, and every button calls a view model method. The screen
 * itself keeps only UI state: the floating reactions, the chat draft and several MutableState
 * flags. Some flags go to ConferenceRoomTopBarActions to flip, and are read here to show the
 * waiting room, invite modal and host sheet. Joining runs from an effect keyed on the slug, and
 * leaving calls leaveRoom before onBack. Screen sharing passes through the system capture consent
 * and reaches the view model only when the user accepts.
 */
package com.melletia.app.ui.screens.conferences

import android.app.Activity
import android.content.Context
import android.media.projection.MediaProjectionManager
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.melletia.app.call.ui.labelForDevice
import com.melletia.app.conference.ConferenceViewModel
import com.melletia.app.ui.screens.conferences.components.ConferenceInviteModal
import com.melletia.app.ui.screens.conferences.components.HostControlsSheet
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * A conference room, plainly: joins [slug] on entry, lists the participants with their microphone,
 * camera, hand and screen (the host can promote and kick them), the chat, reactions, the own
 * microphone, camera, screen share and hand, the audio output, muting another participant for
 * oneself, the top bar's recording, waiting room, invite and host controls, and leaving. Leaving
 * (or back) leaves the room and then calls [onBack].
 */
@Composable
fun ConferenceRoomScreen(
    slug: String,
    onBack: () -> Unit,
    viewModel: ConferenceViewModel = hiltViewModel(),
) {
    // The room state drives almost everything below: title, participants, chat, own flags and host
    // rights. Each flow stops collecting while the lifecycle is below STARTED.
    val state by viewModel.room.collectAsStateWithLifecycle()
    val quality by viewModel.connectionQuality.collectAsStateWithLifecycle()
    val preset by viewModel.qualityPreset.collectAsStateWithLifecycle()
    // The invite state is only consumed by ConferenceInviteModal; it is collected here so the
    // modal gets fresh values while open.
    val invite by viewModel.inviteState.collectAsStateWithLifecycle()
    val audioDevice by viewModel.currentAudioDevice.collectAsStateWithLifecycle()
    // The current device labels the audio row, and the available list fills its dropdown.
    val audioDevices by viewModel.availableAudioDevices.collectAsStateWithLifecycle()
    // My own row is the local LiveKit participant's (identity = user id); others can be muted for me.
    val myId = viewModel.liveKitParticipants.collectAsStateWithLifecycle().value.firstOrNull { it.isLocal }?.identity
    // Keyed on the slug, so the join runs once on entry and again only if a different slug is
    // passed. A recomposition alone does not rejoin.
    LaunchedEffect(slug) { viewModel.joinRoom(slug) }
    // Both the back gesture and the Sair button share this lambda, so they always leave the room
    // before navigating away.
    val leave = { viewModel.leaveRoom(); onBack() }
    // Intercepts system back so it cannot pop the screen without calling leaveRoom first.
    BackHandler(onBack = leave)

    // A snapshot list, so adding or removing reactions recomposes the emoji line.
    val reactions = remember { mutableStateListOf<FloatingReaction>() }
    // Remembered so ids keep increasing across recompositions. Each reaction gets a fresh id, even
    // when the same emoji arrives twice.
    val reactionIds = remember { AtomicInteger() }
    // Keyed on Unit, so collection runs for as long as the screen is composed. The removal
    // coroutines are children of this effect and are cancelled with it when the screen leaves
    // composition.
    LaunchedEffect(Unit) {
        viewModel.reactions.collect {
            // The emoji comes from the flow item; the id comes from the local counter.
            val reaction = FloatingReaction(reactionIds.incrementAndGet(), it.emoji)
            reactions += reaction
            // A reaction floats by: it leaves the line after a few seconds.
            launch { delay(4_000); reactions -= reaction }
        }
    }

    // These MutableState objects, not their values, go to the top bar, so it can flip them. This
    // screen reads showWaitingRoom, showInvite and showHostControls to decide what to draw.
    // speakerView and showHud are only consumed by the top bar in this code.
    val speakerView = remember { mutableStateOf(false) }
    val showHud = remember { mutableStateOf(false) }
    val showWaitingRoom = remember { mutableStateOf(false) }
    val showInvite = remember { mutableStateOf(false) }
    val showHostControls = remember { mutableStateOf(false) }
    val showAudioDevices = remember { mutableStateOf(false) }
    // The chat draft lives only in this composition and is cleared after each send.
    var chatText by remember { mutableStateOf("") }

    val context = LocalContext.current
    // The callback acts only on RESULT_OK, forwarding the result intent to setSharingScreen(true,
    // ...). A cancelled or refused capture leaves the sharing state unchanged.
    val screenShare = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) viewModel.setSharingScreen(true, result.data)
    }

    Column(Modifier.fillMaxSize().padding(16.dp).testTag("conference_room")) {
        Row {
            // Falls back to the slug until the conference has loaded, so the title is never empty.
            Text(state.conference?.name ?: slug, style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
            ConferenceRoomTopBarActions(
                state = state,
                connectionQuality = quality,
                onToggleRecording = viewModel::toggleRecording,
                onResetInviteModal = viewModel::resetInviteModal,
                speakerViewState = speakerView,
                showQualityHudState = showHud,
                showWaitingRoomState = showWaitingRoom,
                showInviteModalState = showInvite,
                showHostControlsState = showHostControls,
            )
        }
        // Shows the host action info only when it is non-null.
        state.hostActionInfo?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
        // Every floating reaction appears on one space-separated line. The line disappears when
        // the last one expires.
        if (reactions.isNotEmpty()) Text(reactions.joinToString(" ") { it.emoji }, modifier = Modifier.testTag("conference_reactions"))
        // Pending participants are listed only while the top bar has the waiting room toggled on.
        // Admit and reject both pass the userId to the view model.
        if (showWaitingRoom.value) {
            state.pendingParticipants.forEach { p ->
                Row {
                    Text(p.label, modifier = Modifier.weight(1f))
                    TextButton(onClick = { viewModel.admit(p.userId) }) { Text("Admitir") }
                    TextButton(onClick = { viewModel.rejectPending(p.userId) }) { Text("Recusar") }
                }
            }
        }
        when {
            // Loading takes precedence over an error. Neither state hides the participant list
            // below it.
            state.loading -> CircularProgressIndicator(Modifier.padding(16.dp))
            state.error != null -> Text(state.error.orEmpty(), color = MaterialTheme.colorScheme.error)
        }
        // Participants and chat share one lazy list, and its keys must be unique across both
        // sections.
        LazyColumn(Modifier.weight(1f)) {
            // Keyed by userId, so a participant's row keeps its state when the list reorders.
            items(state.participants, key = { it.userId }) { p ->
                ListItem(
                    headlineContent = { Text(p.label + if (p.isHost) " · anfitrião" else if (p.isCoHost) " · co-anfitrião" else "") },
                    supportingContent = {
                        Column {
                            // The microphone and camera states always appear; hand, screen share
                            // and local mute appear only when true. For example, mic on, camera
                            // off and hand raised gives "microfone ligado · câmara desligada · mão
                            // levantada".
                            Text(
                                listOfNotNull(
                                    if (p.micOn) "microfone ligado" else "microfone desligado",
                                    if (p.cameraOn) "câmara ligada" else "câmara desligada",
                                    "mão levantada".takeIf { p.handRaised },
                                    "a partilhar ecrã".takeIf { p.sharingScreen },
                                    "silenciado para mim".takeIf { p.userId in state.locallyMuted },
                                ).joinToString(" · "),
                            )
                            // The "mute for me" toggle shows only once the local participant is
                            // known, and never on the user's own row. Until the local participant
                            // appears, no row has it.
                            if (myId != null && p.userId != myId) {
                                TextButton(onClick = { viewModel.toggleLocallyMuted(p.userId) }) {
                                    // The label follows membership in state.locallyMuted, so it
                                    // flips once the view model updates that set.
                                    Text(if (p.userId in state.locallyMuted) "Voltar a ouvir" else "Silenciar para mim")
                                }
                            }
                        }
                    },
                    trailingContent = if (state.isHost && !p.isHost) {
                        {
                            Row {
                                TextButton(onClick = { viewModel.promote(p.userId) }) { Text("Promover") }
                                TextButton(onClick = { viewModel.kick(p.userId) }) { Text("Expulsar") }
                            }
                        }
                    } else null,
                )
            }
            // The "chat-" prefix keeps message keys from clashing with participant userIds in this
            // shared list.
            items(state.chat, key = { "chat-${it.id}" }) { m ->
                Text("${m.senderName ?: m.senderId}: ${m.text}", modifier = Modifier.padding(vertical = 2.dp))
            }
        }
        Row(Modifier.fillMaxWidth()) {
            OutlinedTextField(
                value = chatText,
                onValueChange = { chatText = it },
                label = { Text("Mensagem") },
                modifier = Modifier.weight(1f).testTag("conference_chat_field"),
            )
            // Sends whatever is in the field, then clears the draft.
            TextButton(onClick = { viewModel.sendChatMessage(chatText); chatText = "" }) { Text("Enviar") }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // The four reaction emojis are fixed here; each tap sends one reaction through the
            // view model.
            listOf("👍", "❤️", "😂", "👏").forEach { emoji ->
                TextButton(onClick = { viewModel.sendReaction(emoji) }) { Text(emoji) }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Shows the label of the currently selected audio output.
            Text("Saída de áudio: ${audioDevice.labelForDevice()}", modifier = Modifier.weight(1f))
            Box {
                // Asks the view model to refresh the devices before opening the menu, so the list
                // is as current as the view model can make it.
                TextButton(onClick = { viewModel.refreshAudioDevices(); showAudioDevices.value = true }) { Text("Mudar") }
                // Picking a device selects it and closes the menu. Tapping outside only closes it.
                DropdownMenu(expanded = showAudioDevices.value, onDismissRequest = { showAudioDevices.value = false }) {
                    audioDevices.forEach { device ->
                        DropdownMenuItem(
                            text = { Text(device.labelForDevice()) },
                            onClick = { viewModel.selectAudioDevice(device); showAudioDevices.value = false },
                        )
                    }
                }
            }
        }
        // Each button sends the inverse of the current flag. The label reflects the old value
        // until the room state reports the change.
        val me = state.myState
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onClick = { viewModel.setMicOn(!me.micOn) }) { Text(if (me.micOn) "Silenciar" else "Microfone") }
            OutlinedButton(onClick = { viewModel.setCameraOn(!me.cameraOn) }) { Text(if (me.cameraOn) "Sem câmara" else "Câmara") }
            OutlinedButton(onClick = { viewModel.setHandRaised(!me.handRaised) }) { Text(if (me.handRaised) "Baixar mão" else "Mão") }
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Stopping goes straight to the view model. Starting first launches the system
            // capture-consent intent from MediaProjectionManager, and the launcher callback then
            // turns sharing on.
            OutlinedButton(onClick = {
                if (me.sharingScreen) viewModel.setSharingScreen(false)
                else screenShare.launch((context.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager).createScreenCaptureIntent())
            }) { Text(if (me.sharingScreen) "Parar partilha" else "Partilhar ecrã") }
            // Takes the remaining width of the row and shares the back handler's leave sequence.
            OutlinedButton(onClick = leave, modifier = Modifier.weight(1f)) { Text("Sair") }
        }
    }

    // The host sheet draws only while the top bar's flag is on.
    if (showHostControls.value) {
        // With no conference loaded, locked and waiting room read as false, so the first toggle
        // sends true. Each toggle sends the negation of the current server-side flag. Ending the
        // conference closes the sheet before calling endConference, which receives onBack.
        val conference = state.conference
        HostControlsSheet(
            locked = conference?.isLocked == true,
            waitingRoomEnabled = conference?.waitingRoomEnabled == true,
            qualityPreset = preset,
            onMuteAll = viewModel::muteAll,
            onToggleLock = { viewModel.setLocked(conference?.isLocked != true) },
            onToggleWaitingRoom = { viewModel.setWaitingRoomEnabled(conference?.waitingRoomEnabled != true) },
            onQualityPresetChange = viewModel::setQualityPreset,
            onEndConference = { showHostControls.value = false; viewModel.endConference(onBack) },
            onDismiss = { showHostControls.value = false },
        )
    }
    // The modal shows while the flag is set. Its inviteToken stays null until the conference has
    // loaded. Dismissing only clears the flag.
    if (showInvite.value) {
        ConferenceInviteModal(
            state = invite,
            inviteToken = state.conference?.inviteToken,
            onQueryChange = viewModel::updateInviteQuery,
            onToggleSelect = viewModel::toggleInviteSelection,
            onInviteSelected = { viewModel.inviteParticipants() },
            onInviteFromCsv = viewModel::inviteParticipantsFromCsv,
            onDismiss = { showInvite.value = false },
        )
    }
}
