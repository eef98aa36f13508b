/*
 * Shows one group's details and lets the user act on it, with extra controls for admins. The
 * composable collects four view model flows: detail, key rotation, rotation message and avatar
 * upload. It calls loadDetail for each groupId and works out amAdmin from the current user, the
 * owner id and the member roles. Each action either calls a view model method with groupId or
 * passes an id to a callback supplied by the caller. Rename, leave, delete, mute and rotate take
 * two steps: a button sets a local flag, then the matching AlertDialog at the end of the function
 * makes the call and clears the flag.
 */
package com.melletia.app.ui.screens.groups

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.melletia.app.group.GroupRole
import com.melletia.app.group.GroupViewModel
import com.melletia.app.group.MuteDuration

/**
 * Detalhe e administracao de um grupo.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GroupDetailScreen(
    groupId: String,
    onBack: () -> Unit,
    onOpenMembers: (String) -> Unit,
    onLeft: () -> Unit,
    viewModel: GroupViewModel = hiltViewModel(),
    /** Abre a conversa do grupo. */
    onOpenConversation: (String) -> Unit = {},
    /** Aplica mute a conversa do grupo com a duracao escolhida. */
    onMute: (groupId: String, conversationId: String, MuteDuration) -> Unit = { _, _, _ -> },
    /** Abre o link de convite do grupo. */
    onOpenInvite: (String) -> Unit = {},
) {
    // Collected with lifecycle awareness, so each new emission of the group, member list, loading
    // or error state recomposes the screen.
    val detail by viewModel.detail.collectAsStateWithLifecycle()
    // While true, the rotate button is disabled and its label switches to the progress text.
    val rotating by viewModel.rotatingKey.collectAsStateWithLifecycle()
    // Result text of the last rotation, shown under the rotate button only when it is not null.
    val rotateMessage by viewModel.rotateMessage.collectAsStateWithLifecycle()
    // While true, the avatar button is disabled, so a second picker cannot be launched mid-upload.
    val uploadingAvatar by viewModel.uploadingAvatar.collectAsStateWithLifecycle()

    // Estado local dos dialogs (leave/delete/rotate, rename/mute).
    var confirmLeave by remember { mutableStateOf(false) }
    var confirmDelete by remember { mutableStateOf(false) }
    var confirmRotate by remember { mutableStateOf(false) }
    var renameOpen by remember { mutableStateOf(false) }
    // Unlike the admin-only flags, this one is set by a button every member sees.
    var muteDialogOpen by remember { mutableStateOf(false) }
    // The photo picker returns a null uri when the user cancels, and in that case nothing is
    // uploaded.
    val avatarLauncher =
        rememberLauncherForActivityResult(
            ActivityResultContracts.PickVisualMedia(),
        ) { uri ->
            if (uri != null) viewModel.uploadGroupAvatar(groupId, uri)
        }

    // Copied into locals so the remember block below can use them as keys.
    val currentUserId = viewModel.currentUserId
    val members = detail.members
    val group = detail.group
    // WHY: role admin/owner derivado comparando meu userId com membros+owner.
    // Falha silenciosa (sem membership) = nao-admin (default seguro).
    val amAdmin =
        androidx.compose.runtime.remember(members, currentUserId, group) {
            // Recomputed only when members, currentUserId or group change. Example: with
            // currentUserId "u1", ownerId "u2" and a member "u1" whose role is ADMIN, the owner
            // check fails but the member check passes, so the result is true. A null currentUserId
            // always gives false.
            currentUserId != null && (
                group?.ownerId == currentUserId ||
                    members.any { it.userId == currentUserId && (it.role == GroupRole.ADMIN || it.role == GroupRole.OWNER) }
            )
        }

    // Runs on first composition and again only when groupId changes, not on every recomposition.
    LaunchedEffect(groupId) {
        viewModel.loadDetail(groupId)
    }

    // The Scaffold padding is applied before the scroll and the inner 16dp, so the content starts
    // below the top bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(detail.group?.name ?: "Grupo") },
                navigationIcon = { TextButton(onClick = onBack) { Text("Voltar") } },
                // Abre o dialog de edicao de nome+descricao.
                actions = { TextButton(onClick = { renameOpen = true }) { Text("Editar") } },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The loading text shows only while no group has been loaded yet. A reload that
            // already has a group keeps the content on screen. Without a group, the error text is
            // shown if present, otherwise a fallback.
            if (detail.loading && group == null) { Text("A carregar...") }

            else if (group == null) { Text(detail.error ?: "Grupo indisponivel") }

            else {
                // Summary card; the overline is an empty string for non-admins, not a hidden
                // element.
                ElevatedCard(modifier = Modifier.fillMaxWidth()) {
                    ListItem(
                        headlineContent = { Text(group.name) },
                        supportingContent = { Text(group.description ?: "Sem descricao") },
                        overlineContent = { Text(if (amAdmin) "ADMIN" else "") },
                    )
                    if (amAdmin) {
                        // A status note that appears only when the group already has an encrypted
                        // avatar blob id.
                        if (group.encryptedAvatarBlobId != null) {
                            Text(
                                text = "Avatar E2E cifrado presente no Melletia Store",
                                style = MaterialTheme.typography.labelMedium,
                                modifier = Modifier.padding(start = 16.dp, bottom = 8.dp),
                            )
                        }
                        // Launches the system picker restricted to images; the chosen uri comes
                        // back through avatarLauncher.
                        TextButton(
                            onClick = {
                                avatarLauncher.launch(
                                    PickVisualMediaRequest(
                                        ActivityResultContracts.PickVisualMedia.ImageOnly,
                                    ),
                                )
                            },
                            enabled = !uploadingAvatar,
                            modifier = Modifier
                                .padding(start = 16.dp, bottom = 8.dp)
                                .testTag("group_detail_avatar_button"),
                        ) {
                            // The label comes from three cases in order: upload in progress, no
                            // blob id yet (add), blob id present (update).
                            Text(
                                if (uploadingAvatar) {
                                    "A enviar avatar..."
                                } else if (group.encryptedAvatarBlobId == null) {
                                    "Adicionar avatar E2E"
                                } else {
                                    "Atualizar avatar E2E"
                                },
                            )
                        }
                    }
                }

                // onClick and enabled both check conversationId, so a null id makes the button
                // inert and never calls onOpenConversation.
                Button(
                    onClick = { group.conversationId?.let(onOpenConversation) },
                    enabled = group.conversationId != null,
                    modifier = Modifier.fillMaxWidth().testTag("group_detail_open_conversation_button"),
                ) { Text("Abrir conversa") }

                // Shown to every member even without a conversationId; the dialog handles the null
                // case.
                OutlinedButton(
                    onClick = { muteDialogOpen = true },
                    modifier = Modifier.fillMaxWidth().testTag("group_detail_mute_button"),
                ) { Text("Silenciar notificacoes") }

                if (amAdmin) {
                    ElevatedCard(modifier = Modifier.fillMaxWidth()) {
                        // The checkboxes read these group fields instead of holding their own
                        // state, so a toggle shows only after the view model updates detail.
                        val enabledTopic = group.publicEnabled
                        val mutedTopic = group.publicMuted
                        // Toggling calls setPublicEnabled with the new value; the overline mirrors
                        // the current field.
                        ListItem(
                            headlineContent = { Text("Topico publico") },
                            leadingContent = {
                                Checkbox(
                                    checked = enabledTopic,
                                    onCheckedChange = { viewModel.setPublicEnabled(groupId, it) },
                                )
                            },
                            supportingContent = { Text("Habilitar admin insert em public_messages") },
                            overlineContent = { Text(if (enabledTopic) "ATIVO" else "DESLIGADO") },
                        )
                        // Same pattern as the item above, driven by publicMuted and
                        // setPublicMuted.
                        ListItem(
                            headlineContent = { Text("Mute all members") },
                            leadingContent = {
                                Checkbox(
                                    checked = mutedTopic,
                                    onCheckedChange = { viewModel.setPublicMuted(groupId, it) },
                                )
                            },
                            supportingContent = { Text("Quando ON, member_role nao admin nao insert") },
                            overlineContent = { Text(if (mutedTopic) "MUTED" else "LIVRE") },
                        )
                    }
                }

                // Static information row with no actions.
                ListItem(
                    headlineContent = { Text("Encrypted files") },
                    supportingContent = {
                        Text("Fotos, videos e ficheiros usam transferencia E2E em TLS com troca de chaves por servico Play Services.")
                    },
                    leadingContent = { Text("Transferencia") },
                    modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                )

                // Passes the loaded group's id rather than the groupId parameter.
                OutlinedButton(
                    onClick = { onOpenMembers(group.id) },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Ver membros") }
                // Invite access is limited to admins, the same as the avatar, topic, rotate and
                // delete controls.
                if (amAdmin) {
                    OutlinedButton(
                        onClick = { onOpenInvite(group.id) },
                        modifier = Modifier.fillMaxWidth().testTag("group_detail_invite_button"),
                    ) { Text("Link de convite") }
                }

                // Rotacao de chave: visivel apenas a admin.
                if (amAdmin) {
                    // Extra gap separates the key rotation block from the navigation buttons.
                    Spacer(Modifier.height(16.dp))
                    OutlinedButton(
                        onClick = { confirmRotate = true },
                        enabled = !rotating,
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text(if (rotating) "A rotacionar..." else "Rotacionar chave do grupo") }

                    // The message stays visible until the view model sets rotateMessage back to
                    // null.
                    rotateMessage?.let { msg ->
                        Text(
                            text = msg,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                }
                Spacer(Modifier.height(16.dp))
                // Leave is offered to every member, admins included.
                OutlinedButton(
                    onClick = { confirmLeave = true },
                    modifier = Modifier.fillMaxWidth().testTag("group_detail_leave_button"),
                ) { Text("Sair do grupo") }
                // Leave usa outlined; delete usa button filled.
                if (amAdmin) Button(
                    onClick = { confirmDelete = true },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Eliminar grupo") }
            }
        }
    }

    // Dialog de rename. Pre-fill com nome+desc atuais.
    if (renameOpen) {
        // These remember calls sit inside the if block. Their state is created each time the
        // dialog opens and dropped when it closes, so every opening pre-fills from the current
        // group. A null group starts with empty fields.
        var newName by remember { mutableStateOf(group?.name ?: "") }
        var newDesc by remember { mutableStateOf(group?.description ?: "") }
        // On save, both fields are trimmed and a blank description is sent as null. Example: name
        // "  Team " and description "   " become renameGroup(groupId, "Team", null).
        AlertDialog(
            onDismissRequest = { renameOpen = false },
            confirmButton = {
                TextButton(onClick = {
                    val name = newName.trim()
                    val desc = newDesc.trim()
                    viewModel.renameGroup(groupId, name, desc.ifBlank { null })
                    renameOpen = false
                }) { Text("Guardar") }
            },
            dismissButton = {
                TextButton(onClick = { renameOpen = false }) { Text("Cancelar") }
            },
            title = { Text("Editar grupo") },
            text = {
                Column {
                    // A controlled field: each keystroke writes newName, which feeds back in as
                    // value.
                    OutlinedTextField(
                        value = newName,
                        onValueChange = { newName = it },
                        label = { Text("Nome") },
                    )
                    // Spacing between the name and description fields.
                    Spacer(Modifier.height(8.dp))
                    // Same controlled pattern for the optional description.
                    OutlinedTextField(
                        value = newDesc,
                        onValueChange = { newDesc = it },
                        label = { Text("Descricao (opcional)") },
                    )
                }
            },
        )
    }

    // The flag is cleared before leaveGroup is called, so the dialog closes at once. onLeft is
    // passed to leaveGroup, which decides when to invoke it.
    if (confirmLeave) {
        // The body text describes key rotation after leaving; this screen itself makes no rotate
        // call here.
        AlertDialog(
            onDismissRequest = { confirmLeave = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmLeave = false
                        viewModel.leaveGroup(groupId) { onLeft() }
                    },
                    modifier = Modifier.testTag("group_detail_leave_confirm_button"),
                ) { Text("Sair") }
            },
            dismissButton = {
                TextButton(onClick = { confirmLeave = false }) { Text("Cancelar") }
            },
            title = { Text("Sair do grupo?") },
            text = {
                Text(
                    "Perdes acesso as mensagens futuras. O historico fica neste " +
                        "dispositivo. As chaves E2EE do grupo serao rotacionadas pos-leave " +
                        "(forward secrecy).",
                )
            },
        )
    }

        // confirmDelete is set only by the admin-only button. Confirming clears the flag and
        // passes onLeft to deleteGroup, the same as leave.
        if (confirmDelete) {
            // Dismissing by tapping outside or pressing Cancel only clears the flag.
            AlertDialog(
                onDismissRequest = { confirmDelete = false },
                confirmButton = {
                    TextButton(onClick = {
                        confirmDelete = false
                        viewModel.deleteGroup(groupId) { onLeft() }
                    }) { Text("Eliminar") }
                },
                dismissButton = {
                    TextButton(onClick = { confirmDelete = false }) { Text("Cancelar") }
                },
                title = { Text("Eliminar grupo?") },
                text = {
                    Text(
                        "Esta acao remove o grupo no servidor, remove " +
                            "membros, mensagens armazenadas e chaves de rotacao. " +
                            "Copias locais em dispositivos podem persistir ate " +
                            "forward secrecy recomponha. Irreversivel.",
                    )
                },
            )
        }

        // conversationId is read from the group at the time the dialog is composed. If it is null,
        // picking an option just closes the dialog without calling onMute.
        if (muteDialogOpen) {
            // Abre dialog com opcoes de duracao de mute.
            val conversationId = group?.conversationId
            // confirmButton is empty, so the only exits are an option button, Cancel or
            // dismissing.
            AlertDialog(
                onDismissRequest = { muteDialogOpen = false },
                confirmButton = {},
                dismissButton = { TextButton(onClick = { muteDialogOpen = false }) { Text("Cancelar") } },
                title = { Text("Silenciar grupo") },
                text = {
                    Column {
                        // One button per MuteDuration constant, in declaration order. Each is
                        // labelled with the enum name and tagged with it for tests.
                        MuteDuration.values().forEach { opt ->
                            TextButton(
                                onClick = {
                                    muteDialogOpen = false
                                    conversationId?.let { cid -> onMute(groupId, cid, opt) }
                                },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .testTag("group_detail_mute_option_${opt.name}"),
                            ) { Text(opt.name) }
                        }
                    }
                },
            )
        }

        // Confirming clears the flag and starts rotateSenderKey; progress and result come back
        // through the rotating and rotateMessage flows.
        if (confirmRotate) {
            // Reachable only through the admin-only rotate button, which is disabled while a
            // rotation is running.
            AlertDialog(
                onDismissRequest = { confirmRotate = false },
                confirmButton = {
                    TextButton(onClick = {
                        confirmRotate = false
                        viewModel.rotateSenderKey(groupId)
                    }) { Text("Rotacionar") }
                },
                dismissButton = {
                    TextButton(onClick = { confirmRotate = false }) { Text("Cancelar") }
                },
                title = { Text("Rotacionar chave do grupo?") },
                text = {
                    Text(
                        "Gere nova sender-key E2EE e distribui a todos os membros " +
                            "via 1:1 (rapido, nao logado em chain). Use quando " +
                            "alguem saiu sem rotacionar, ou se chave foi comprometida.",
                    )
                },
            )
        }
    }
