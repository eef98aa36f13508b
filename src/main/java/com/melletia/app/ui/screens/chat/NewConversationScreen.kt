/*
 * Shows a picker for starting a chat: it collects the contact list, the in-progress flag and an
 * error message from the injected view model, and turns them into a loading spinner, an error
 * view, an empty view or a contact list. The "Novo grupo" and "Conferências" rows hand control
 * straight to the caller's callbacks. Tapping a contact asks the view model to start a
 * conversation and passes it a callback that forwards the conversation id and peer name to
 * onConversationReady. While creating is true, every contact row ignores taps.
 */
package com.melletia.app.ui.screens.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.People
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.melletia.app.domain.model.Contact
import com.melletia.app.ui.components.MelletiaAvatar
import com.melletia.app.ui.components.EmptyStateView
import com.melletia.app.ui.viewmodel.ListUiState
import com.melletia.app.ui.viewmodel.NewConversationViewModel

/**
 * Navigation is left to the caller through the three callbacks, and the view model comes from Hilt
 * unless a test or preview passes one in, so the screen holds no navigation state of its own.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NewConversationScreen(
    onBack: () -> Unit,
    onConversationReady: (conversationId: String, peerName: String) -> Unit,
    onCreateGroup: () -> Unit = {},
    onOpenConferences: () -> Unit = {},
    viewModel: NewConversationViewModel = hiltViewModel()
) {
    // Each flow is collected only while the lifecycle is at least STARTED, so the screen stops
    // reacting to updates while it is in the background.
    val contacts by viewModel.contacts.collectAsStateWithLifecycle()
    val creating by viewModel.creating.collectAsStateWithLifecycle()
    val error by viewModel.error.collectAsStateWithLifecycle()
    val cs = MaterialTheme.colorScheme

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        "Nova conversa",
                        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold)
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = cs.background,
                    navigationIconContentColor = cs.onBackground,
                    titleContentColor = cs.onBackground
                )
            )
        },
        containerColor = cs.background
    ) { inner ->
        Box(modifier = Modifier.fillMaxSize().padding(inner)) {
            // Binding the state to s lets the branches below smart-cast it, which is what gives
            // access to s.message and s.items; the delegated property could not be smart-cast
            // directly.
            when (val s = contacts) {
                // Loading is matched by equality, as a single object, while Error and Success are
                // matched by type because they carry data.
                ListUiState.Loading -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = cs.primary)
                }
                is ListUiState.Error -> EmptyStateView(
                    icon = Icons.Filled.People,
                    title = "Falha ao carregar",
                    subtitle = s.message
                )
                is ListUiState.Success -> {
                    // With zero contacts the whole Column is skipped, so the group and conference
                    // rows are also unavailable until at least one contact exists.
                    if (s.items.isEmpty()) {
                        EmptyStateView(
                            icon = Icons.Filled.People,
                            title = "Sem contactos",
                            subtitle = "Adiciona o teu primeiro contacto no separador Contactos antes de iniciar uma conversa."
                        )
                    } else {
                        Column(modifier = Modifier.fillMaxSize()) {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable(onClick = onCreateGroup)
                                    .padding(horizontal = 20.dp, vertical = 14.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The icon has no content description because the text beside it
                                // already labels the row for accessibility.
                                Icon(Icons.Filled.People, contentDescription = null, tint = cs.primary)
                                Spacer(Modifier.size(14.dp))
                                Text(
                                    "Novo grupo",
                                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
                                    color = cs.onBackground
                                )
                            }
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable(onClick = onOpenConferences)
                                    .padding(horizontal = 20.dp, vertical = 14.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // This row is built the same way as the group row, but with a
                                // different label and target.
                                Icon(Icons.Filled.People, contentDescription = null, tint = cs.primary)
                                Spacer(Modifier.size(14.dp))
                                Text(
                                    "Conferências",
                                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
                                    color = cs.onBackground
                                )
                            }
                            // The error text appears only in this non-empty branch, so an error
                            // set while the list is loading or empty is not shown. The !! is
                            // needed because a delegated property cannot be smart-cast after the
                            // null check.
                            if (error != null) {
                                Text(
                                    error!!,
                                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
                                    color = cs.error,
                                    style = MaterialTheme.typography.bodySmall
                                )
                            }
                            // Only the contacts scroll; the two action rows and the error line
                            // above them stay fixed at the top of the Column.
                            LazyColumn(
                                contentPadding = PaddingValues(horizontal = 0.dp, vertical = 8.dp),
                                verticalArrangement = Arrangement.spacedBy(2.dp)
                            ) {
                                // Keying items by contact id keeps each row's identity stable
                                // across recompositions. Compose requires these keys to be unique,
                                // so two contacts with the same id would fail at runtime.
                                items(s.items, key = { it.id }) { contact ->
                                    ContactPickRow(
                                        contact = contact,
                                        enabled = !creating,
                                        onClick = {
                                            viewModel.startConversation(contact) { id, name ->
                                                onConversationReady(id, name)
                                            }
                                        }
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one tappable contact entry: an avatar, then the label with the username underneath.
 */
@Composable
private fun ContactPickRow(
    contact: Contact,
    enabled: Boolean,
    onClick: () -> Unit
) {
    val cs = MaterialTheme.colorScheme
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        MelletiaAvatar(label = contact.label, size = 48.dp)
        Spacer(Modifier.size(14.dp))
        // weight(1f) gives the text column the width left over after the 48dp avatar and the
        // spacer, which bounds the text so maxLines and Ellipsis can cut long values.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                contact.label,
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
                color = cs.onBackground,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // The username is shown with a leading @, so a username of "ana" appears as "@ana".
            Text(
                "@${contact.username}",
                style = MaterialTheme.typography.bodySmall,
                color = cs.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
