/*
 * Shows one group's members and lets the user promote, demote or remove them, or add contacts to
 * the group. GroupMembersScreen loads the group's detail, observes it together with the contact
 * list, and sends each row action back to GroupViewModel with the groupId and the member's userId.
 * MemberRow keeps its own menu and removal-confirmation flags. MemberRowMenuItems chooses the menu
 * entries from the member's role. Promote and demote run as soon as they are tapped, while remove
 * waits for a confirmation dialog.
 */
package com.melletia.app.ui.screens.groups

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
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
import com.melletia.app.group.GroupMember
import com.melletia.app.group.GroupRole
import com.melletia.app.group.GroupViewModel
import com.melletia.app.ui.viewmodel.ListUiState
import com.melletia.app.ui.viewmodel.NewConversationViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GroupMembersScreen(
    groupId: String,
    onBack: () -> Unit,
    viewModel: GroupViewModel = hiltViewModel(),
    contactsViewModel: NewConversationViewModel = hiltViewModel(),
) {
    // Both flows are collected with the lifecycle in view, so the screen recomposes whenever the
    // group detail or the contact state changes.
    val detail by viewModel.detail.collectAsStateWithLifecycle()
    val contacts by contactsViewModel.contacts.collectAsStateWithLifecycle()
    // Uses remember rather than rememberSaveable, so the add dialog stays open across
    // recompositions but is closed again after a configuration change.
    var addOpen by remember { mutableStateOf(false) }

    // Keyed on groupId, so the load runs when the screen enters composition and runs again,
    // cancelling the earlier run, only if groupId changes.
    LaunchedEffect(groupId) { viewModel.loadDetail(groupId) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(text = "Membros")
                },
                navigationIcon = {
                    BackNavigationIcon(onClick = onBack)
                },
                actions = {
                    TextButton(onClick = { addOpen = true }, modifier = Modifier.testTag("group_members_add_button")) { Text("Adicionar") }
                },
            )
        },
        content = { padding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding),
            ) {
                // Branch order matters: the loading text appears only while no members are known
                // yet. For example, with loading true and three members already present, the list
                // stays visible during a reload. With no members, the error text is shown if there
                // is one, otherwise "Sem membros."
                when {
                    detail.loading && detail.members.isEmpty() -> {
                        Text(
                            text = "A carregar...",
                            modifier = Modifier.padding(16.dp),
                        )
                    }

                    detail.members.isEmpty() -> {
                        Text(
                            text = detail.error ?: "Sem membros.",
                            modifier = Modifier.padding(16.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }

                    else -> {
                        LazyColumn {
                            // Keying by userId keeps each row's remembered menu and confirm flags
                            // with the same member when the list changes; LazyColumn rejects
                            // duplicate keys.
                            items(detail.members, key = { it.userId }) { member ->
                                MemberRow(
                                    member = member,
                                    onPromote = { viewModel.promote(groupId, member.userId) },
                                    onDemote = { viewModel.demote(groupId, member.userId) },
                                    onRemove = { viewModel.removeMember(groupId, member.userId) },
                                )
                            }
                        }
                    }
                }
            }
        },
    )

    // My contacts who are not in the group yet; a tap adds one.
    if (addOpen) {
        // Contacts give candidates only in the Success state, and any other state yields an empty
        // list. A contact is dropped when its id matches a member's userId. For example, contacts
        // A, B and C with B already a member leave A and C.
        val candidates = (contacts as? ListUiState.Success)?.items.orEmpty().filter { c -> detail.members.none { it.userId == c.id } }
        AlertDialog(
            onDismissRequest = { addOpen = false },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { addOpen = false }) { Text("Fechar") } },
            title = { Text("Adicionar membro") },
            text = {
                Column {
                    // The empty message and the buttons never appear together, because forEach
                    // over an empty list draws nothing.
                    if (candidates.isEmpty()) Text("Sem contactos para adicionar.")
                    // The dialog has no confirm button, so each tap closes it and adds exactly one
                    // contact as a single-item list.
                    candidates.forEach { c ->
                        TextButton(
                            onClick = { addOpen = false; viewModel.addMembers(groupId, listOf(c.id)) },
                            modifier = Modifier.testTag("group_members_add_${c.id}"),
                        ) { Text(c.label) }
                    }
                }
            },
        )
    }
}

@Composable
private fun MemberRow(
    member: GroupMember,
    onPromote: () -> Unit,
    onDemote: () -> Unit,
    onRemove: () -> Unit,
) {
    // Each row owns these flags, so opening one member's menu or confirm dialog does not affect
    // any other row.
    var menuOpen by remember { mutableStateOf(false) }
    var confirmRemove by remember { mutableStateOf(false) }

    ListItem(
        modifier = Modifier.testTag("group_member_row_${member.userId}"),
        headlineContent = {
            Text(text = member.label)
        },
        supportingContent = {
            Text(text = "@${member.username} - ${member.role.name.lowercase()}")
        },
        trailingContent = {
            IconButton(
                onClick = { menuOpen = true },
                modifier = Modifier.testTag("group_member_kebab_${member.userId}"),
            ) {
                Icon(
                    imageVector = Icons.Filled.MoreVert,
                    contentDescription = "Menu de membro",
                )
            }
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                // The close callback is passed on so that every menu choice hides the menu before
                // its action runs.
                MemberRowMenuItems(
                    member = member,
                    onPromote = onPromote,
                    onDemote = onDemote,
                    onAskRemove = { confirmRemove = true },
                    onClose = { menuOpen = false },
                )
            }
        },
    )
    // The confirmation dialog sits outside the ListItem and opens from the menu's remove entry.
    // Confirming clears the flag before calling onRemove, and cancelling or dismissing only clears
    // the flag.
    if (confirmRemove) {
        AlertDialog(
            onDismissRequest = { confirmRemove = false },
            title = { Text("Remover membro?") },
            text = { Text("O membro deixa de aceder a esta lista.") },
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmRemove = false
                        onRemove()
                    },
                    modifier = Modifier.testTag("group_member_remove_confirm_${member.userId}"),
                ) {
                    Text(text = "Remover")
                }
            },
            dismissButton = { TextButton(onClick = { confirmRemove = false }) { Text("Cancelar") } },
        )
    }
}

/**
 * A back-arrow button that calls onClick; the auto-mirrored icon flips for right-to-left layouts.
 */
@Composable
private fun BackNavigationIcon(onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar")
    }
}

/** Promote for members, demote for admins, and remove; each choice closes the menu. */
@Composable
private fun MemberRowMenuItems(
    member: GroupMember,
    onPromote: () -> Unit,
    onDemote: () -> Unit,
    onAskRemove: () -> Unit,
    onClose: () -> Unit,
) {
    // The promote and demote entries depend only on role, so a role other than MEMBER or ADMIN
    // gets neither and sees only the remove entry.
    if (member.role == GroupRole.MEMBER) {
        DropdownMenuItem(
            text = { Text("Promover a admin") },
            onClick = { onClose(); onPromote() },
            modifier = Modifier.testTag("group_member_promote_${member.userId}"),
        )
    }
    if (member.role == GroupRole.ADMIN) {
        DropdownMenuItem(
            text = { Text("Remover admin") },
            onClick = { onClose(); onDemote() },
            modifier = Modifier.testTag("group_member_demote_${member.userId}"),
        )
    }
    // Always present; this entry only opens the confirmation in MemberRow, and the member is
    // removed only after the user confirms there.
    DropdownMenuItem(
        text = { Text("Remover do grupo") },
        onClick = { onClose(); onAskRemove() },
        modifier = Modifier.testTag("group_member_remove_${member.userId}"),
    )
}
