/*
 * Renders the detail page for one contact, found by id in the contacts view model's list state, or
 * shows a spinner or a not-found message when there is no match. The screen collects four flows:
 * the contact list, a call state passed in by the caller, and the view model's action and
 * location-share results. Action and location-share results are shown as snackbars and then
 * cleared. Call, video, chat and safety-number taps go to the caller's navigation lambdas.
 * Nickname, block and removal set local flags that open dialogs after the Scaffold, and those
 * dialogs call the view model. A blocked contact has the call, video, message and share buttons
 * disabled.
 */
package com.melletia.app.ui.screens.contacts

import android.text.format.DateUtils
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.melletia.app.call.CallState
import com.melletia.app.domain.model.Contact
import com.melletia.app.ui.components.MelletiaAvatar
import com.melletia.app.ui.screens.contacts.components.BlockConfirmDialog
import com.melletia.app.ui.screens.contacts.components.NicknameDialog
import com.melletia.app.ui.viewmodel.ContactActionState
import com.melletia.app.ui.viewmodel.ContactsViewModel
import com.melletia.app.ui.viewmodel.ListUiState
import com.melletia.app.ui.viewmodel.LocationShareState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Detalhe de um contacto. Permite editar o nickname local ("ver como"),
 * bloquear/desbloquear e remover o contacto.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ContactDetailScreen(
    contactId: String,
    onBack: () -> Unit,
    onOpenConversation: (conversationId: String, contactLabel: String) -> Unit = { _, _ -> },
    onOpenSafetyNumber: (sessionId: String, peerLabel: String) -> Unit = { _, _ -> },
    onStartCall: (peerId: String, isVideo: Boolean) -> Unit = { _, _ -> },
    callStateFlow: StateFlow<CallState> = MutableStateFlow(CallState.Idle),
    viewModel: ContactsViewModel = hiltViewModel(),
) {
    // Each collection stops while the lifecycle is below STARTED. The screen recomposes whenever
    // any of the four values changes.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val callState by callStateFlow.collectAsStateWithLifecycle()
    val actionState by viewModel.actionState.collectAsStateWithLifecycle()
    val shareState by viewModel.locationShareState.collectAsStateWithLifecycle()
    // This is null in two cases: the list is not in Success, or it holds no item with this id.
    // Each later branch and every dialog depends on that null check.
    val contact = (uiState as? ListUiState.Success)?.items?.firstOrNull { it.id == contactId }
    // These are plain remember flags, so they reset if the composable leaves the composition. Each
    // flag only controls whether its dialog shows; the dialog itself runs the view model action.
    var nicknameDialogOpen by remember { mutableStateOf(false) }
    var removeDialogOpen by remember { mutableStateOf(false) }
    var blockDialogOpen by remember { mutableStateOf(false) }
    val snackbarHostState = remember { SnackbarHostState() }

    // The effect restarts whenever actionState changes. showSnackbar suspends until the snackbar
    // is dismissed or times out, so clearActionState runs only after the message has been seen. If
    // a new state arrives first, the running effect is cancelled and that clear is skipped.
    LaunchedEffect(actionState) {
        when (val s = actionState) {
            is ContactActionState.Done -> {
                snackbarHostState.showSnackbar("Guardado: ${s.message}")
                viewModel.clearActionState()
            }
            is ContactActionState.Error -> {
                snackbarHostState.showSnackbar(s.message)
                viewModel.clearActionState()
            }
            else -> {}
        }
    }
    // This follows the same pattern as the action effect. A Success or Error result shows one
    // snackbar and is cleared afterwards. Working and any other state show nothing here; Working
    // instead disables the share button.
    LaunchedEffect(shareState) {
        when (val s = shareState) {
            is com.melletia.app.ui.viewmodel.LocationShareState.Success -> {
                snackbarHostState.showSnackbar("Localização partilhada com ${s.contactLabel}")
                viewModel.clearLocationShareState()
            }
            is com.melletia.app.ui.viewmodel.LocationShareState.Error -> {
                snackbarHostState.showSnackbar(s.message)
                viewModel.clearLocationShareState()
            }
            else -> {}
        }
    }

    // The Scaffold owns the snackbar host that both effects above write to. This keeps the
    // messages visible whether the body shows the contact or the fallback box.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Contacto") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Voltar",
                        )
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        if (contact == null) {
            // The fallback only tells loading apart from everything else. A Loading list shows a
            // spinner. Any other non-Success state, or a Success list without this id, shows
            // "Contacto não encontrado".
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding),
                contentAlignment = Alignment.Center,
            ) {
                if (uiState is ListUiState.Loading) {
                    CircularProgressIndicator()
                } else {
                    Text("Contacto não encontrado")
                }
            }
        } else {
            // The padding from the Scaffold comes before verticalScroll. Because of this order,
            // the scrollable content starts below the top bar, and the whole page scrolls as one
            // column.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .verticalScroll(rememberScrollState())
                    .background(MaterialTheme.colorScheme.background),
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The avatar receives both the display label and the optional URL. The label
                    // is also the main heading below it, and the username follows with an "@"
                    // prefix.
                    MelletiaAvatar(label = contact.label, size = 96.dp, avatarUrl = contact.avatarUrl)
                    Spacer(Modifier.height(12.dp))
                    Text(
                        text = contact.label,
                        style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.SemiBold),
                    )
                    Text(
                        text = "@${contact.username}",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // The email line and its spacer appear only when the contact has an email.
                    // When email is null, nothing is added.
                    contact.email?.let { email ->
                        Spacer(Modifier.height(4.dp))
                        Text(
                            text = email,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }

                    // Estado de presença do contacto.
                    Spacer(Modifier.height(8.dp))
                    Row(
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // isOnline can be true, false or null, and each case gets its own wording.
                        // true always shows "Online agora". With false or null, a non-null result
                        // from formatLastSeen becomes "Visto <text>". Otherwise false gives
                        // "Offline" and null gives "Estado desconhecido".
                        val statusLabel = when (contact.isOnline) {
                            true -> "Online agora"
                            false -> formatLastSeen(contact.lastSeenEpochMs)
                                ?.let { "Visto $it" }
                                ?: "Offline"
                            null -> formatLastSeen(contact.lastSeenEpochMs)
                                ?.let { "Visto $it" }
                                ?: "Estado desconhecido"
                        }
                        Text(
                            text = statusLabel,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                }

                // Botões Chamar / Video
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Voice and video call the same lambda with this contact's id; only the
                    // isVideo flag differs, false here and true on the outlined button. Each
                    // button has a test tag for UI tests.
                    Button(
                        onClick = { onStartCall(contact.id, false) },
                        modifier = Modifier
                            .weight(1f)
                            .testTag("contact_detail_call_button"),
                        enabled = !contact.isBlocked,
                    ) {
                        Text("Chamar")
                    }
                    OutlinedButton(
                        onClick = { onStartCall(contact.id, true) },
                        modifier = Modifier
                            .weight(1f)
                            .testTag("contact_detail_video_button"),
                        enabled = !contact.isBlocked,
                    ) {
                        Text("Video")
                    }
                }

                // Mensagem: abre a conversa com o contacto
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // onOpenConversation runs only inside the callback handed to
                    // openConversationWith. Navigation therefore uses whatever conversation id
                    // that method passes in, together with the contact's label.
                    FilledTonalButton(
                        onClick = {
                            viewModel.openConversationWith(contact) { convId ->
                                onOpenConversation(convId, contact.label)
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("contact_detail_chat_button"),
                        enabled = !contact.isBlocked,
                    ) {
                        Text("Mensagem")
                    }
                }

                // Partilhar localização
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // The button is also disabled while a share is Working. That prevents a second
                    // share request before the current one reports Success or Error.
                    OutlinedButton(
                        onClick = { viewModel.shareLocationWith(contact) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !contact.isBlocked &&
                            shareState !is com.melletia.app.ui.viewmodel.LocationShareState.Working,
                    ) {
                        Text("Partilhar localização")
                    }
                }

                // Label textual do estado de chamada.
                val callStateLabel = when (val cs = callState) {
                    is CallState.Idle -> null
                    is CallState.Dialing -> "A ligar…"
                    is CallState.Connecting -> "A conectar…"
                    is CallState.InCall -> "Em chamada (${cs.durationSec}s)"
                    is CallState.Incoming -> "Chamada recebida"
                    is CallState.Ended -> "Terminada: ${cs.reason}"
                }
                // The label comes from the call state flow, not from this contact. Idle maps to
                // null and hides the line. The other states render text; for example, InCall with
                // durationSec 42 shows "Em chamada (42s)", and Ended shows its reason.
                if (callStateLabel != null) {
                    Text(
                        text = callStateLabel,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 24.dp, vertical = 0.dp),
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }

                // The last-session time is shown relative to now through Android's DateUtils. A
                // null lastSessionAtEpochMs shows "nunca mensagem" instead. The Reiniciar button
                // calls resetSession for this contact without a confirmation dialog.
                ListItem(
                    headlineContent = { Text("Sessão") },
                    leadingContent = {
                        val timestamp = contact.lastSessionAtEpochMs?.let {
                            DateUtils.getRelativeTimeSpanString(it).toString()
                        } ?: "nunca mensagem"
                        Text("Última actividade: $timestamp")
                    },
                    trailingContent = {
                        TextButton(onClick = { viewModel.resetSession(contact) }) {
                            Text("Reiniciar")
                        }
                    },
                )
                // The switch ignores the value it receives and only opens the confirmation dialog.
                // The checked state follows contact.isBlocked, so the switch changes position only
                // after the view model updates the contact list.
                ListItem(
                    headlineContent = { Text("Bloqueado") },
                    supportingContent = { Text("Não recebes mensagens nem chamadas deste contacto") },
                    leadingContent = { Icon(Icons.Filled.Warning, contentDescription = null) },
                    trailingContent = {
                        Switch(
                            checked = contact.isBlocked,
                            onCheckedChange = { blockDialogOpen = true },
                            modifier = Modifier.testTag("contact_detail_blocked_toggle"),
                        )
                    },
                )
                // The supporting text shows the nickname when set, otherwise the label. The whole
                // row is clickable and opens the nickname dialog.
                ListItem(
                    headlineContent = { Text("Como aparece para mim") },
                    supportingContent = {
                        Text(contact.nickname ?: contact.label)
                    },
                    leadingContent = { Icon(Icons.Filled.Edit, contentDescription = null) },
                    trailingContent = {
                        if (contact.nickname != null) {
                            // The reset icon appears only while a nickname exists. It calls
                            // updateNickname directly, without opening the dialog.
                            IconButton(onClick = { viewModel.updateNickname(contact, "") }) {
                                Icon(Icons.Filled.Clear, contentDescription = "Repor")
                            }
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("contact_detail_nickname_row")
                        .clickable { nicknameDialogOpen = true },
                )
                // Abre o ecrã do Safety Number deste contacto.
                ListItem(
                    headlineContent = { Text("Verificar Safety Number") },
                    supportingContent = { Text("Confirma a identidade deste contacto") },
                    leadingContent = { Icon(Icons.Filled.Lock, contentDescription = null) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("contact_detail_safety_number_row")
                        .clickable {
                            // The contact id is passed as the sessionId argument of the
                            // safety-number lambda, together with the label used as the peer name.
                            onOpenSafetyNumber(contact.id, contact.label)
                        },
                )
                // Removal always goes through the confirmation dialog below. This row only sets
                // its flag.
                ListItem(
                    headlineContent = { Text("Remover contacto") },
                    leadingContent = { Icon(Icons.Filled.Delete, contentDescription = null) },
                    trailingContent = {
                        TextButton(onClick = { removeDialogOpen = true }) {
                            Text("Remover")
                        }
                    },
                )
            }
        }
    }

    // The dialogs are drawn outside the Scaffold and also require a non-null contact. If the
    // contact vanishes from the list, its dialog disappears, but the flag stays true. The dialog
    // comes back if the contact reappears.
    if (nicknameDialogOpen && contact != null) {
        NicknameDialog(
            currentNickname = contact.nickname,
            userLabel = contact.label,
            onDismiss = { nicknameDialogOpen = false },
            onSave = { newValue ->
                viewModel.updateNickname(contact, newValue)
                nicknameDialogOpen = false
            },
        )
    }

    // The dialog receives the current blocked state so it can word its prompt. Confirming calls
    // toggleBlocked, which does not receive a target value, and then closes the dialog.
    if (blockDialogOpen && contact != null) {
        BlockConfirmDialog(
            userLabel = contact.label,
            currentlyBlocked = contact.isBlocked,
            onDismiss = { blockDialogOpen = false },
            onConfirm = {
                viewModel.toggleBlocked(contact)
                blockDialogOpen = false
            },
        )
    }

    // On confirm, removeContact is called, the flag is cleared, and onBack runs at once. The
    // screen leaves without waiting for the removal to finish. Cancel or dismissing only closes
    // the dialog.
    if (removeDialogOpen && contact != null) {
        AlertDialog(
            onDismissRequest = { removeDialogOpen = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.removeContact(contact)
                        removeDialogOpen = false
                        onBack()
                    },
                ) { Text("Remover") }
            },
            dismissButton = {
                TextButton(onClick = { removeDialogOpen = false }) {
                    Text("Cancelar")
                }
            },
            title = { Text("Remover contacto") },
            text = {
                Text("Queres mesmo remover ${contact.label}?")
            },
        )
    }
}
