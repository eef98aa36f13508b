/*
 * The Contacts tab. It combines the user's own contacts, filtered locally, with directory search
 * results from ContactsViewModel in one scrolling list. The query field feeds both: it filters the
 * loaded contacts here and is passed to the view model, which updates searchState. Invites go out
 * through two paths. A generated link is sent straight to the system share sheet by an effect, and
 * the email/phone dialog either reports an added contact or offers a link for the shared share
 * helper.
 */
package com.melletia.app.ui.screens.contacts

import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Contacts
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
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
import com.melletia.app.domain.model.Contact
import com.melletia.app.ui.components.EmptyStateView
import com.melletia.app.ui.components.MelletiaAvatar
import com.melletia.app.ui.viewmodel.ContactFilter
import com.melletia.app.ui.viewmodel.ContactsViewModel
import com.melletia.app.ui.viewmodel.DirectorySearchState
import com.melletia.app.ui.viewmodel.InviteByContactState
import com.melletia.app.ui.viewmodel.ListUiState

/**
 * Separador Contactos: filtro (todos, favoritos, bloqueados), pesquisa no directório com
 * "adicionar", favoritos, pedidos pendentes, convites por email/telefone ou por link, o meu QR e a
 * descoberta pela agenda.
 */
@Composable
fun ContactsListScreen(
    onOpenContact: (String) -> Unit,
    onOpenQr: () -> Unit,
    onOpenRequests: () -> Unit = {},
    onOpenDiscovery: () -> Unit = {},
    viewModel: ContactsViewModel = hiltViewModel(),
) {
    // All screen data comes from view model flows. Only the invite dialog's open flag is kept
    // locally.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val filter by viewModel.filter.collectAsStateWithLifecycle()
    val query by viewModel.query.collectAsStateWithLifecycle()
    val searchState by viewModel.searchState.collectAsStateWithLifecycle()
    // Holds the id of the user currently being added, or null. The directory rows use it to show a
    // spinner and to block further adds.
    val pendingAddUserId by viewModel.pendingAddUserId.collectAsStateWithLifecycle()
    val pendingRequests by viewModel.pendingRequestsCount.collectAsStateWithLifecycle()
    val inviteLink by viewModel.inviteLinkState.collectAsStateWithLifecycle()
    val inviteByContact by viewModel.inviteByContactState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val cs = MaterialTheme.colorScheme
    // Closing the dialog also clears the invite-by-contact state, so reopening starts at Idle.
    var inviteDialogOpen by remember { mutableStateOf(false) }

    // Sends plain text through a chooser. NEW_TASK is added so startActivity also works if this
    // context is not an Activity.
    fun share(text: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        context.startActivity(Intent.createChooser(send, "Partilhar convite").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
    // A freshly generated link goes straight to the share sheet.
    LaunchedEffect(inviteLink) { inviteLink?.let { link -> (link.url ?: link.token)?.let(::share) } }

    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(start = 24.dp, end = 8.dp, top = 24.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("Contactos", style = MaterialTheme.typography.displaySmall, modifier = Modifier.weight(1f))
            IconButton(onClick = onOpenQr, modifier = Modifier.testTag("contacts_qr_button")) {
                Icon(Icons.Filled.QrCode, contentDescription = "O meu QR")
            }
            IconButton(onClick = { inviteDialogOpen = true }, modifier = Modifier.testTag("contacts_invite_button")) {
                Icon(Icons.Filled.PersonAdd, contentDescription = "Convidar")
            }
            // Only asks the view model for a link; sharing happens in the effect above when
            // inviteLink changes. The url is preferred, with the token as fallback, and nothing is
            // shared when both are null.
            IconButton(onClick = viewModel::generateInviteLink, modifier = Modifier.testTag("contacts_invite_link_button")) {
                Icon(Icons.Filled.Share, contentDescription = "Link de convite")
            }
        }
        // Each keystroke goes to the view model, which owns the query. The local filter below
        // reads the same value.
        OutlinedTextField(
            value = query,
            onValueChange = viewModel::setQuery,
            placeholder = { Text("Pesquisar pessoas") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).testTag("contacts_search_field"),
        )
        Row(Modifier.padding(horizontal = 16.dp, vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // One chip per ContactFilter, in enum order. The selected chip follows the filter
            // flow.
            ContactFilter.entries.forEach { f ->
                FilterChip(
                    selected = filter == f,
                    onClick = { viewModel.setFilter(f) },
                    label = { Text(filterLabel(f)) },
                    modifier = Modifier.testTag("contacts_filter_${f.name.lowercase()}"),
                )
            }
        }
        // The badge appears only for a positive pending count.
        ListItem(
            modifier = Modifier.clickable(onClick = onOpenRequests).testTag("contacts_requests_row"),
            leadingContent = { Icon(Icons.Filled.People, contentDescription = null) },
            headlineContent = { Text("Pedidos de contacto") },
            trailingContent = { if (pendingRequests > 0) Badge { Text("$pendingRequests") } },
        )
        ListItem(
            modifier = Modifier.clickable(onClick = onOpenDiscovery).testTag("contacts_discovery_row"),
            leadingContent = { Icon(Icons.Filled.Contacts, contentDescription = null) },
            headlineContent = { Text("Encontrar amigos da agenda") },
        )
        HorizontalDivider()

        Box(Modifier.weight(1f)) {
            when (val s = uiState) {
                ListUiState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                is ListUiState.Error -> EmptyStateView(icon = Icons.Filled.People, title = "Falha ao carregar", subtitle = s.message)
                is ListUiState.Success -> {
                    // Blocked contacts appear only under BLOCKED, and favourites must also be
                    // unblocked. The query is trimmed and matched case-insensitively against label
                    // or username. For example, " ana " matches a contact labelled "Mariana". A
                    // blank query keeps every contact the filter allows.
                    val local = s.items.filter { c ->
                        when (filter) {
                            ContactFilter.ALL -> !c.isBlocked
                            ContactFilter.FAVORITES -> c.isFavorite && !c.isBlocked
                            ContactFilter.BLOCKED -> c.isBlocked
                        } && (query.isBlank() || c.label.contains(query.trim(), ignoreCase = true) || c.username.contains(query.trim(), ignoreCase = true))
                    }
                    // Directory results count only in Success; Idle, Loading and Error give an
                    // empty list.
                    val directory = (searchState as? DirectorySearchState.Success)?.users.orEmpty()
                    // The empty view is skipped while the directory search is loading. That lets
                    // the list render, with its header showing the search in progress.
                    if (local.isEmpty() && directory.isEmpty() && searchState !is DirectorySearchState.Loading) {
                        EmptyStateView(
                            icon = Icons.Filled.People,
                            title = if (query.isBlank()) "Sem contactos" else "Sem resultados",
                            subtitle = if (query.isBlank()) "Pesquisa pessoas pelo nome ou convida-as." else null,
                        )
                    } else {
                        // Local contacts come first. The directory section follows only when the
                        // query is not blank.
                        LazyColumn(Modifier.fillMaxSize().testTag("contacts_list")) {
                            items(local, key = { it.id }) { contact ->
                                ContactRow(contact, onClick = { onOpenContact(contact.id) }, onToggleFavorite = { viewModel.toggleFavorite(contact) })
                            }
                            if (query.isNotBlank()) {
                                item { DirectoryHeader(searchState) }
                                // The "dir_" prefix keeps directory keys distinct from contact ids
                                // in the same lazy list.
                                items(directory, key = { "dir_${it.id}" }) { user ->
                                    val label = user.displayName?.takeIf { it.isNotBlank() } ?: user.username
                                    ListItem(
                                        modifier = Modifier.testTag("contacts_directory_row_${user.id}"),
                                        leadingContent = { MelletiaAvatar(label = label, size = 40.dp, avatarUrl = user.avatarUrl) },
                                        headlineContent = { Text(label) },
                                        supportingContent = { Text("@${user.username}") },
                                        trailingContent = {
                                            if (pendingAddUserId == user.id) {
                                                // The spinner replaces the button only on the row
                                                // being added.
                                                CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                                            } else {
                                                // While any add is pending, the other rows' buttons
                                                // stay disabled, so only one add runs at a time.
                                                TextButton(
                                                    onClick = { viewModel.addContact(user.id) },
                                                    enabled = pendingAddUserId == null,
                                                    modifier = Modifier.testTag("contacts_add_${user.id}"),
                                                ) { Text("Adicionar") }
                                            }
                                        },
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // The dialog receives the shared share helper, so a NotFound result can send its invite URL
    // through the same chooser.
    if (inviteDialogOpen) {
        InviteDialog(
            state = inviteByContact,
            onInvite = viewModel::inviteByEmailOrPhone,
            onShare = ::share,
            onDismiss = {
                inviteDialogOpen = false
                viewModel.clearInviteByContactState()
            },
        )
    }
}

/**
 * An exhaustive when over ContactFilter, so a new entry forces a label here.
 */
private fun filterLabel(f: ContactFilter) = when (f) {
    ContactFilter.ALL -> "Todos"
    ContactFilter.FAVORITES -> "Favoritos"
    ContactFilter.BLOCKED -> "Bloqueados"
}

/**
 * Tapping the row opens the contact; the star button toggles favourite on its own.
 */
@Composable
private fun ContactRow(contact: Contact, onClick: () -> Unit, onToggleFavorite: () -> Unit) {
    ListItem(
        modifier = Modifier.clickable(onClick = onClick).testTag("contacts_row_${contact.id}"),
        leadingContent = { MelletiaAvatar(label = contact.label, size = 44.dp, avatarUrl = contact.avatarUrl) },
        headlineContent = { Text(contact.label) },
        supportingContent = {
            Text(if (contact.isOnline == true) "online" else "@${contact.username}", color = MaterialTheme.colorScheme.onSurfaceVariant)
        },
        trailingContent = {
            IconButton(onClick = onToggleFavorite, modifier = Modifier.testTag("contacts_favorite_${contact.id}")) {
                // The icon, description and tint all follow isFavorite, so the star changes only
                // when the contact data updates.
                Icon(
                    if (contact.isFavorite) Icons.Filled.Star else Icons.Filled.StarBorder,
                    contentDescription = if (contact.isFavorite) "Remover dos favoritos" else "Marcar como favorito",
                    tint = if (contact.isFavorite) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        },
    )
}

/**
 * Sits above directory results and shows the search progress, the error message or whether anyone
 * was found.
 */
@Composable
private fun DirectoryHeader(state: DirectorySearchState) {
    // The Idle text asks for at least 2 characters; the rule that decides Idle lives in the view
    // model.
    val text = when (state) {
        DirectorySearchState.Loading -> "A pesquisar no directório…"
        is DirectorySearchState.Error -> state.message
        is DirectorySearchState.Success -> if (state.users.isEmpty()) "Ninguém encontrado no directório" else "No directório"
        DirectorySearchState.Idle -> "Escreve pelo menos 2 caracteres"
    }
    // Only the Error state is drawn in the error colour.
    Text(
        text,
        style = MaterialTheme.typography.labelMedium,
        color = if (state is DirectorySearchState.Error) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
    )
}

/** Convida por email ou telefone: adiciona quem já usa a app, senão oferece um link para partilhar. */
@Composable
private fun InviteDialog(
    state: InviteByContactState,
    onInvite: (String) -> Unit,
    onShare: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // The typed value lives in this dialog and is lost when the dialog closes.
    var value by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Convidar") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = value,
                    onValueChange = { value = it },
                    label = { Text("Email ou telefone") },
                    singleLine = true,
                    modifier = Modifier.testTag("contacts_invite_field"),
                )
                // Exactly one line of feedback per state. Idle shows nothing under the field.
                when (state) {
                    InviteByContactState.Searching -> CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                    is InviteByContactState.Added -> Text("${state.label} foi adicionado aos contactos")
                    is InviteByContactState.NotFound -> {
                        Text("${state.query} ainda não usa o Melletia. Envia-lhe o convite:")
                        // Passes the invite URL to onShare, which opens the system share chooser.
                        TextButton(onClick = { onShare(state.inviteUrl) }) { Text("Partilhar convite") }
                    }
                    is InviteByContactState.Error -> Text(state.message, color = MaterialTheme.colorScheme.error)
                    InviteByContactState.Idle -> Unit
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = { onInvite(value) },
                enabled = state !is InviteByContactState.Searching,
                modifier = Modifier.testTag("contacts_invite_send"),
            ) { Text("Convidar") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Fechar") } },
    )
}
