/*
 * Lists received contact requests and lets the user accept or reject each one through
 * ContactRequestsViewModel. The list comes from uiState; per-request progress and errors come from
 * a separate actionState flow. Errors surface as a snackbar and are then cleared in the view
 * model. While any request is being worked on, the buttons on every row are disabled.
 */
package com.melletia.app.ui.screens.contacts

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.People
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.melletia.app.ui.components.EmptyStateView
import com.melletia.app.ui.components.MelletiaAvatar
import com.melletia.app.ui.viewmodel.ContactRequestActionState
import com.melletia.app.ui.viewmodel.ContactRequestsViewModel
import com.melletia.app.ui.viewmodel.ListUiState

/** Pedidos de contacto recebidos, para aceitar ou rejeitar. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ContactRequestsScreen(
    onBack: () -> Unit,
    viewModel: ContactRequestsViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val actionState by viewModel.actionState.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    // Restarts whenever actionState changes. showSnackbar suspends until the snackbar goes away,
    // so the error is cleared only afterwards. If a new actionState arrives first, this run is
    // cancelled before the clear.
    LaunchedEffect(actionState) {
        (actionState as? ContactRequestActionState.Error)?.let {
            snackbarHostState.showSnackbar(it.message)
            viewModel.clearActionState()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Pedidos de contacto") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar") }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // Three list states: a spinner while loading, an error view with the message, or the
            // items. An empty success list gets its own empty view.
            when (val s = uiState) {
                ListUiState.Loading -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                is ListUiState.Error -> EmptyStateView(icon = Icons.Filled.People, title = "Falha ao carregar", subtitle = s.message)
                is ListUiState.Success -> if (s.items.isEmpty()) {
                    EmptyStateView(icon = Icons.Filled.People, title = "Sem pedidos pendentes")
                } else {
                    // Holds the id of the request being processed. Any non-null value disables the
                    // buttons on all rows, not just that one, so only one action runs at a time.
                    val working = (actionState as? ContactRequestActionState.Working)?.requestId
                    LazyColumn {
                        // Keyed by request id, so rows keep their identity as requests are
                        // removed.
                        items(s.items, key = { it.id }) { request ->
                            ListItem(
                                modifier = Modifier.testTag("contact_request_${request.id}"),
                                leadingContent = { MelletiaAvatar(label = request.senderLabel, size = 40.dp, avatarUrl = request.senderAvatarUrl) },
                                headlineContent = { Text(request.senderLabel) },
                                supportingContent = { Text(request.message ?: "@${request.senderUsername}", color = MaterialTheme.colorScheme.onSurfaceVariant) },
                                trailingContent = {
                                    Row {
                                        // Reject and accept only pass the request id; the list
                                        // changes when the view model updates uiState.
                                        TextButton(
                                            onClick = { viewModel.reject(request.id) },
                                            enabled = working == null,
                                            modifier = Modifier.testTag("contact_request_reject_${request.id}"),
                                        ) { Text("Rejeitar") }
                                        TextButton(
                                            onClick = { viewModel.accept(request.id) },
                                            enabled = working == null,
                                            modifier = Modifier.testTag("contact_request_accept_${request.id}"),
                                        ) { Text("Aceitar") }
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
