/*
 * Builds the group-creation form: a name field, an optional description field, a checkable contact
 * list and a submit button, all inside one Scaffold. Contacts come from NewConversationViewModel,
 * while the creating flag, error text and the create call come from GroupViewModel. The name, the
 * description and the chosen contacts live only in local Compose state until the button is
 * pressed. On submit, those values are trimmed and turned into member ids, then handed to
 * createGroup. The host hears back only through the callback that createGroup is given.
 */
package com.melletia.app.ui.screens.groups

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.clickable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.foundation.layout.size
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.melletia.app.domain.model.Contact
import com.melletia.app.group.GroupViewModel
import com.melletia.app.ui.components.MelletiaAvatar
import com.melletia.app.ui.viewmodel.ListUiState
import com.melletia.app.ui.viewmodel.NewConversationViewModel

/**
 * Entry point for the "Novo grupo" flow.
 *
 * Flow:
 *   1. Provides title TextField ("Nome do grupo").
 *   2. Provides an optional description field ("Descrição"); a blank
 *      description is sent as null.
 *   3. Lists contacts from NewConversationViewModel; the chosen ones are kept
 *      in the selected list.
 *   4. The submit button calls GroupViewModel.createGroup(name, description,
 *      selectedIds). Once the group is created, calls [onGroupCreated] with
 *      (groupId, groupName) so the host can navigate.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CreateGroupScreen(
    onBack: () -> Unit,
    // Callback receives (groupId, groupName).
    onGroupCreated: (groupId: String, groupName: String) -> Unit,
    contactsViewModel: NewConversationViewModel = hiltViewModel(),
    groupViewModel: GroupViewModel = hiltViewModel(),
) {
    // Collection pauses when the lifecycle drops below started, so the list stops updating while
    // the screen is in the background.
    val contactsState by contactsViewModel.contacts.collectAsStateWithLifecycle()
    // This one flag drives two things: whether the submit button is enabled and whether its label
    // shows a spinner.
    val creating by groupViewModel.creating.collectAsStateWithLifecycle()
    val actionError by groupViewModel.actionError.collectAsStateWithLifecycle()

    // remember keeps the typed text across recompositions but not across configuration changes or
    // process death.
    var name by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    // A snapshot list, so add and remove calls from ContactItem recompose the member count and the
    // checkboxes. It holds whole Contact objects, but membership is checked by id.
    val selected = remember { mutableStateListOf<Contact>() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Novo grupo") },
                navigationIcon = { CreateGroupBackIcon(onBack) },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = 16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Spacer(Modifier.height(8.dp))
            OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("create_group_name_field"),
                label = { Text("Nome do grupo *") },
            )
            Spacer(Modifier.height(8.dp))
            OutlinedTextField(
                value = description,
                onValueChange = { description = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("create_group_description_field"),
                label = { Text("Descrição (opcional)") },
            )
            Spacer(Modifier.height(16.dp))

            // Reads selected.size directly, so the count follows each toggle.
            Text(
                "Membros (${selected.size})",
                style = MaterialTheme.typography.titleSmall,
                modifier = Modifier.testTag("create_group_members_count"),
            )
            Spacer(Modifier.height(4.dp))

            // weight(1f) gives the list only the height left after the other children, which keeps
            // the error text and the button on screen under a long list.
            Box(modifier = Modifier.weight(1f)) {
                // Any state other than Success falls back to an empty list, so loading and failure
                // both show no rows here.
                val items = when (val s = contactsState) {
                    is ListUiState.Success -> s.items
                    else -> emptyList()
                }
                LazyColumn(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    // Rows are keyed by contact id; LazyColumn needs these keys to be unique
                    // within the list.
                    items(items, key = { it.id }) { contact ->
                        ContactItem(contact, selected)
                    }
                }
            }

            // Shown whenever the view model exposes a non-null error; nothing on this screen
            // clears it.
            actionError?.let { err ->
                Text(
                    text = err,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            // Whitespace alone does not count as a name. For example, "   " trims to empty and the
            // button stays disabled, while " Família " becomes "Família" and enables it. It is
            // also disabled while creating is true, so another tap cannot submit again.
            val canCreate = !creating && name.trim().isNotEmpty()
            Button(
                onClick = {
                    val trimmedName = name.trim()
                    val desc = description.trim().ifBlank { null }
                    val ids = selected.map { it.id }
                    groupViewModel.createGroup(
                        name = trimmedName,
                        description = desc,
                        memberIds = ids,
                    ) { group -> onGroupCreated(group.id, group.name) }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 12.dp)
                    .testTag("create_group_submit_button"),
                enabled = canCreate,
            ) {
                CreateGroupButtonLabel(creating = creating)
            }
        }
    }
}

/**
 * Back arrow that simply forwards the tap to onBack.
 */
@Composable
private fun CreateGroupBackIcon(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar")
    }
}

/** A contact row whose checkbox adds it to or removes it from [selected]. */
@Composable
private fun ContactItem(contact: Contact, selected: SnapshotStateList<Contact>) {
    // Matching by id means a new Contact instance with the same id still shows as checked after
    // the list reloads.
    val checked = selected.any { it.id == contact.id }
    // The lambda uses the checked value from this composition. It removes every entry with the id,
    // or adds this contact once.
    val toggle = { if (checked) selected.removeAll { it.id == contact.id } else selected.add(contact) }
    ListItem(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { toggle() }
            .testTag("create_group_contact_${contact.id}"),
        leadingContent = { MelletiaAvatar(label = contact.label, size = 40.dp, avatarUrl = contact.avatarUrl) },
        headlineContent = { Text(contact.label) },
        supportingContent = { Text("@${contact.username}") },
        trailingContent = { Checkbox(checked = checked, onCheckedChange = { toggle() }) },
    )
}

/**
 * Label of the submit button, switched by the creating flag.
 */
@Composable
private fun CreateGroupButtonLabel(creating: Boolean) {
    if (creating) {
        // Sized at 20dp so the spinner fits inside the button without changing its height.
        CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
    } else {
        Text("Criar grupo")
    }
}
