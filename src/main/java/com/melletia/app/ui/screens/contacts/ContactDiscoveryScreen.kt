/*
 * Composes a contact-discovery screen that asks for READ_CONTACTS, runs a phonebook sync through a
 * view model, and lists matched users to add and unmatched phonebook entries to invite.
 * ContactDiscoveryScreen collects two flows from the view model, the sync state and the set of
 * added user ids, and passes them down together with callbacks. SyncContent switches on the sync
 * state to pick an idle, progress, error or result view. The row composables only raise callbacks:
 * adding goes back to the view model as addContact, and invites become SMS or share intents built
 * in the screen.
 */
package com.melletia.app.ui.screens.contacts

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Contacts
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Sms
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.melletia.app.contacts.PhonebookEntry
import com.melletia.app.data.remote.dto.PhoneDiscoveryMatch
import com.melletia.app.ui.components.MelletiaAvatar
import com.melletia.app.ui.components.EmptyStateView
import com.melletia.app.ui.viewmodel.ContactDiscoveryViewModel
import com.melletia.app.ui.viewmodel.DiscoverySyncState
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import com.google.accompanist.permissions.shouldShowRationale

/**
 * Root composable of the screen. The default view model comes from Hilt, and onBack runs only from
 * the top bar's navigation icon. Every visible change here comes from recomposition when one of
 * the collected flows or the permission status changes.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalPermissionsApi::class)
@Composable
fun ContactDiscoveryScreen(
    onBack: () -> Unit,
    viewModel: ContactDiscoveryViewModel = hiltViewModel(),
) {
    val cs = MaterialTheme.colorScheme
    // Collection follows the lifecycle, so emissions are not collected while the screen is below
    // STARTED. Each new value recomposes the parts that read syncState.
    val syncState by viewModel.syncState.collectAsStateWithLifecycle()
    // Added ids live in a flow separate from syncState, so marking a user as added recomposes the
    // rows without replacing the sync result. Rows test membership against this set each time it
    // emits.
    val addedUserIds by viewModel.addedUserIds.collectAsStateWithLifecycle()
    // The context is captured during composition so the click lambdas below can start activities;
    // composition locals cannot be read inside those lambdas.
    val context = LocalContext.current
    // The permission state is remembered across recompositions and updates its status when the
    // system returns a result. launchPermissionRequest is called only from a click handler, never
    // during composition.
    val contactsPermission = rememberPermissionState(Manifest.permission.READ_CONTACTS)

    // The Scaffold's inner padding is applied to the Column below so the content starts under the
    // top bar instead of behind it.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Contactos") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = cs.background,
                    titleContentColor = cs.onBackground,
                ),
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .background(cs.background),
        ) {
            // The sync UI is composed only once READ_CONTACTS is granted, so syncPhonebook can
            // never be started from this screen without the permission. When the user grants it,
            // the status changes and recomposition swaps the gate for SyncContent.
            if (!contactsPermission.status.isGranted) {
                // shouldShowRationale is true after the user has denied the permission once. It is
                // false on the first request and after a permanent denial, and in both of those
                // cases the gate shows the shorter text.
                PermissionGate(
                    shouldShowRationale = contactsPermission.status.shouldShowRationale,
                    onRequestPermission = { contactsPermission.launchPermissionRequest() },
                )
            } else {
                // View model methods are passed as references. Both invite lambdas build their
                // intents here, so the row composables never touch a Context and only report which
                // entry was tapped.
                SyncContent(
                    syncState = syncState,
                    addedUserIds = addedUserIds,
                    onSync = viewModel::syncPhonebook,
                    onAddContact = viewModel::addContact,
                    onInviteSms = { entry ->
                        val uri = Uri.parse("smsto:${entry.phoneNumber}")
                        val intent = Intent(Intent.ACTION_SENDTO, uri).apply {
                            // The smsto URI carries the entry's phone number exactly as the entry
                            // holds it. The sms_body extra is the key SMS apps read to prefill the
                            // message text.
                            putExtra("sms_body", "Junta-te ao Melletia! Faz download em https://invite.example")
                        }
                        context.startActivity(intent)
                    },
                    onInviteShare = { entry ->
                        val shareIntent = Intent(Intent.ACTION_SEND).apply {
                            // A plain-text MIME type lets the chooser offer every app that accepts
                            // shared text.
                            type = "text/plain"
                            // The subject is read by apps that use one, such as mail clients;
                            // other targets ignore it.
                            putExtra(Intent.EXTRA_SUBJECT, "Convite Melletia")
                            // The body is the same fixed message for every contact. The entry only
                            // shapes the chooser title, so two contacts receive identical text.
                            putExtra(
                                Intent.EXTRA_TEXT,
                                "Junta-te ao Melletia! Faz download em https://invite.example",
                            )
                        }
                        context.startActivity(
                            Intent.createChooser(shareIntent, "Convidar ${entry.name}"),
                        )
                    },
                )
            }
        }
    }
}

/**
 * Stateless gate shown while READ_CONTACTS is not granted. It gets only the rationale flag and a
 * request callback from the caller, so all permission state stays in ContactDiscoveryScreen.
 */
@Composable
private fun PermissionGate(
    shouldShowRationale: Boolean,
    onRequestPermission: () -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // The icon is decorative, and its null contentDescription makes screen readers skip it.
        Icon(
            Icons.Filled.Contacts,
            contentDescription = null,
            tint = cs.primary,
            modifier = Modifier.size(72.dp),
        )
        Spacer(modifier = Modifier.height(24.dp))
        Text(
            text = "Acesso aos contactos",
            style = MaterialTheme.typography.headlineSmall,
            color = cs.onBackground,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(modifier = Modifier.height(12.dp))
        // The flag only picks one of two texts; both paths lead to the same request button below.
        Text(
            text = if (shouldShowRationale) {
                "O Melletia precisa de aceder aos teus contactos para descobrir quais dos " +
                    "teus amigos ja usam a app. Os numeros sao enviados de forma anonima (hash SHA-256)."
            } else {
                "Permite o acesso aos contactos do telefone para descobrir amigos que ja usam o Melletia."
            },
            style = MaterialTheme.typography.bodyMedium,
            color = cs.onSurfaceVariant,
            modifier = Modifier.padding(horizontal = 16.dp),
        )
        Spacer(modifier = Modifier.height(24.dp))
        // The test tag lets UI tests find the request button without relying on the visible label.
        Button(
            onClick = onRequestPermission,
            modifier = Modifier.testTag("discovery_grant_permission_button"),
        ) {
            Text("Permitir acesso")
        }
        // Read here in composition because the onClick lambda below cannot read composition
        // locals.
        val context = LocalContext.current
        // After a permanent denial the request button shows no system dialog, so this button
        // offers another way in. Uri.fromParts with the "package" scheme and this app's package
        // name opens the app's own details page in system settings.
        TextButton(
            onClick = {
                context.startActivity(
                    Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", context.packageName, null),
                    ),
                )
            },
        ) {
            Text("Abrir definicoes")
        }
    }
}

/**
 * Picks one full-area view per sync state. Every branch that can start a sync calls the same
 * onSync, whether it is the first run, a retry or a re-sync. A state that no branch matches draws
 * nothing.
 */
@Composable
private fun SyncContent(
    syncState: DiscoverySyncState,
    addedUserIds: Set<String>,
    onSync: () -> Unit,
    onAddContact: (String) -> Unit,
    onInviteSms: (PhonebookEntry) -> Unit,
    onInviteShare: (PhonebookEntry) -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    when (syncState) {
        is DiscoverySyncState.Idle -> {
            // Idle view shown before any sync has run. Its only action starts the first sync.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(32.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                Icon(
                    Icons.Filled.Sync,
                    contentDescription = null,
                    tint = cs.primary,
                    modifier = Modifier.size(64.dp),
                )
                Spacer(modifier = Modifier.height(20.dp))
                Text(
                    text = "Sincronizar agenda",
                    style = MaterialTheme.typography.headlineSmall,
                    color = cs.onBackground,
                    fontWeight = FontWeight.SemiBold,
                )
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = "Verifica quais dos teus contactos ja usam o Melletia.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = cs.onSurfaceVariant,
                )
                Spacer(modifier = Modifier.height(24.dp))
                // onSync is viewModel.syncPhonebook. The test tag lets UI tests start a sync
                // without relying on the label.
                Button(
                    onClick = onSync,
                    modifier = Modifier.testTag("discovery_sync_button"),
                ) {
                    Icon(
                        Icons.Filled.People,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                    )
                    Spacer(modifier = Modifier.size(8.dp))
                    Text("Sincronizar contactos")
                }
            }
        }
        is DiscoverySyncState.Syncing -> {
            // While syncing there is no button, so this branch gives no way to start a second sync
            // until the state changes.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator(color = cs.primary)
                    Spacer(modifier = Modifier.height(16.dp))
                    Text(
                        text = "A sincronizar\u2026",
                        style = MaterialTheme.typography.bodyMedium,
                        color = cs.onSurfaceVariant,
                    )
                }
            }
        }
        is DiscoverySyncState.Error -> {
            // The subtitle shows the error's message exactly as held in the state. Retry calls the
            // same sync as the first attempt; no state from the failed run is passed along.
            SyncAgainState(
                Icons.Filled.Sync,
                "Erro ao sincronizar",
                syncState.message,
                "Tentar novamente",
                onSync,
            )
        }
        is DiscoverySyncState.Success -> {
            // matched holds PhoneDiscoveryMatch items (users found by phone number), and unmatched
            // holds PhonebookEntry items to invite.
            val result = syncState.result
            // A Success with both lists empty gets its own empty state instead of a list holding
            // only the re-sync row. It offers its own button to sync again.
            if (result.matched.isEmpty() && result.unmatched.isEmpty()) {
                SyncAgainState(
                    Icons.Filled.Contacts,
                    "Nenhum contacto encontrado",
                    "A tua agenda parece vazia ou nenhum numero foi reconhecido.",
                    "Re-sincronizar",
                    onSync,
                )
            } else {
                // Order of items: the re-sync row, then the matched header and rows, then the
                // unmatched header and rows. A header appears only when its list is not empty.
                LazyColumn(
                    contentPadding = PaddingValues(vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    // Re-sync button at the top
                    item(key = "resync") {
                        // The counter text on the left and the re-sync button on the right share a
                        // single row.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp, vertical = 8.dp),
                            horizontalArrangement = Arrangement.End,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The total is the sum of both result lists. For example, 3 matched
                            // and 7 unmatched show "3 encontrados de 10". Entries that appear in
                            // neither list are not counted.
                            Text(
                                text = "${result.matched.size} encontrados de ${result.matched.size + result.unmatched.size}",
                                color = cs.onSurfaceVariant,
                                style = MaterialTheme.typography.labelSmall,
                            )
                            // A weighted spacer takes all leftover width, which pushes the button
                            // to the end of the row.
                            Spacer(modifier = Modifier.weight(1f))
                            TextButton(onClick = onSync) {
                                Icon(
                                    Icons.Filled.Sync,
                                    contentDescription = null,
                                    modifier = Modifier.size(16.dp),
                                    tint = cs.primary,
                                )
                                Spacer(modifier = Modifier.size(4.dp))
                                Text(
                                    text = "Re-sincronizar",
                                    color = cs.primary,
                                    style = MaterialTheme.typography.labelMedium,
                                )
                            }
                        }
                    }

                    // Matched section
                    if (result.matched.isNotEmpty()) {
                        // Fixed string keys for the headers and the re-sync row keep their scroll
                        // identity when a re-sync replaces the lists.
                        item(key = "header-matched") {
                            SectionLabel("AMIGOS QUE JA USAM MELLETIA")
                        }
                        // Keys are prefixed so a user id and a phone number with the same text
                        // cannot clash. Keys in a lazy list must be unique, so each id may appear
                        // only once in matched. isAdded is recomputed whenever addedUserIds emits.
                        items(result.matched, key = { "matched-${it.id}" }) { match ->
                            MatchedUserRow(
                                match = match,
                                isAdded = match.id in addedUserIds,
                                onAdd = { onAddContact(match.id) },
                            )
                        }
                    }

                    // Unmatched section
                    if (result.unmatched.isNotEmpty()) {
                        item(key = "header-unmatched") {
                            SectionLabel("CONVIDAR PARA MELLETIA")
                        }
                        // Rows are keyed by phone number, so each number may appear only once
                        // among the unmatched entries.
                        items(
                            result.unmatched,
                            key = { "unmatched-${it.phoneNumber}" },
                        ) { entry ->
                            UnmatchedEntryRow(
                                entry = entry,
                                onSms = { onInviteSms(entry) },
                                onShare = { onInviteShare(entry) },
                            )
                        }
                    }
                }
            }
        }
    }
}

/** An empty state with a button under it that runs the sync again. */
@Composable
private fun SyncAgainState(
    icon: ImageVector,
    title: String,
    subtitle: String,
    buttonLabel: String,
    onSync: () -> Unit,
) {
    // Centers the empty-state content and puts the retry button under it, 16dp below.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        EmptyStateView(icon = icon, title = title, subtitle = subtitle)
        Spacer(modifier = Modifier.height(16.dp))
        // The label is set by the caller, so the error state and the empty-result state share this
        // layout with different wording.
        Button(onClick = onSync) {
            Text(buttonLabel)
        }
    }
}

@Composable
private fun SectionLabel(text: String) {
    // Section header. The extra top padding separates each section from the rows of the section
    // before it.
    Text(
        text = text,
        modifier = Modifier.padding(start = 20.dp, top = 16.dp, end = 20.dp, bottom = 6.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelMedium.copy(
            fontWeight = FontWeight.SemiBold,
        ),
    )
}

/**
 * Row for a user already on the app. The row only reports taps through onAdd, and the caller binds
 * that to the match's id.
 */
@Composable
private fun MatchedUserRow(
    match: PhoneDiscoveryMatch,
    isAdded: Boolean,
    onAdd: () -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    // Falls back to the username when displayName is null or blank. For example, a displayName of
    // "  " shows the username instead, so the title line is never left blank.
    val display = match.displayName.takeIf { !it.isNullOrBlank() } ?: match.username
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 12.dp)
            .testTag("discovery_matched_${match.id}"),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The avatar gets the same label as the title, together with the match's avatar URL.
        MelletiaAvatar(
            label = display,
            size = 52.dp,
            avatarUrl = match.avatarUrl,
        )
        Spacer(modifier = Modifier.size(14.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = display,
                color = cs.onBackground,
                style = MaterialTheme.typography.titleMedium.copy(
                    fontWeight = FontWeight.SemiBold,
                ),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(modifier = Modifier.size(2.dp))
            // The username is always shown with an "@" prefix, even when it is also the display
            // name above.
            Text(
                text = "@${match.username}",
                color = cs.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Add contact button
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
                .background(cs.primary.copy(alpha = 0.12f)),
            contentAlignment = Alignment.Center,
        ) {
            // Once the id is in addedUserIds, the row shows a plain check with no click handler,
            // so addContact cannot be called again from this row.
            if (isAdded) {
                Icon(
                    Icons.Filled.Check,
                    contentDescription = "Adicionado",
                    tint = cs.primary,
                    modifier = Modifier.size(20.dp),
                )
            } else {
                // The button matches the 40dp circle behind it, so the whole circle is the touch
                // target.
                IconButton(
                    onClick = onAdd,
                    modifier = Modifier.size(40.dp),
                ) {
                    Icon(
                        Icons.Filled.Add,
                        contentDescription = "Adicionar $display",
                        tint = cs.primary,
                    )
                }
            }
        }
    }
}

/**
 * Row for a phonebook entry with no matching user. Both buttons only call back, and the screen
 * decides what an invite does.
 */
@Composable
private fun UnmatchedEntryRow(
    entry: PhonebookEntry,
    onSms: () -> Unit,
    onShare: () -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 12.dp)
            .testTag("discovery_unmatched_${entry.phoneNumber}"),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // No avatar URL is passed because a phonebook entry has none here; only the name is used.
        MelletiaAvatar(label = entry.name, size = 52.dp)
        Spacer(modifier = Modifier.size(14.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = entry.name,
                color = cs.onBackground,
                style = MaterialTheme.typography.titleMedium.copy(
                    fontWeight = FontWeight.SemiBold,
                ),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(modifier = Modifier.size(2.dp))
            // The number is shown as the entry holds it, and this is the same value used in the
            // row's test tag and list key.
            Text(
                text = entry.phoneNumber,
                color = cs.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // SMS invite
        IconButton(onClick = onSms) {
            // The content descriptions name the contact so screen reader users can tell the two
            // invite buttons apart in each row.
            Icon(
                Icons.Filled.Sms,
                contentDescription = "Enviar SMS a ${entry.name}",
                tint = cs.primary,
                modifier = Modifier.size(22.dp),
            )
        }
        // Share invite
        IconButton(onClick = onShare) {
            Icon(
                Icons.Filled.Share,
                contentDescription = "Partilhar convite com ${entry.name}",
                tint = cs.primary,
                modifier = Modifier.size(22.dp),
            )
        }
    }
}
