/*
 * Draws GroupViewModel.groups as a spinner, an error with a retry button, an empty message or a
 * list of rows that open a group by id. refreshGroups runs when the screen enters composition and
 * again from the retry button. The floating button only calls onCreateTapped and does not touch
 * the view model.
 */
package com.melletia.app.ui.screens.groups

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.melletia.app.group.GroupListState
import com.melletia.app.group.GroupViewModel
import com.melletia.app.ui.components.EmptyStateView
import com.melletia.app.ui.components.MelletiaAvatar

/** Os meus grupos; um toque abre o grupo e o botão + cria um novo. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GroupsListScreen(
    onBack: () -> Unit,
    onOpenGroup: (String) -> Unit,
    onCreateTapped: () -> Unit,
    viewModel: GroupViewModel = hiltViewModel(),
) {
    // Collected only while the lifecycle is at least STARTED.
    val groups by viewModel.groups.collectAsStateWithLifecycle()
    // Back from a group (created, left or deleted in another screen) shows the list as it now is.
    LaunchedEffect(Unit) { viewModel.refreshGroups() }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Grupos") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar") }
                },
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = onCreateTapped, modifier = Modifier.testTag("groups_create_fab")) {
                Icon(Icons.Filled.Add, contentDescription = "Novo grupo")
            }
        },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // The Box lets each state place its own content: the spinner centred, or the retry
            // button pinned over the empty-state view.
            when (val s = groups) {
                // Centred inside the padded box.
                GroupListState.Loading -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                is GroupListState.Error -> {
                    EmptyStateView(icon = Icons.Filled.Groups, title = "Falha ao carregar", subtitle = s.message)
                    // The retry runs the same refresh as entering the screen.
                    TextButton(onClick = viewModel::refreshGroups, modifier = Modifier.align(Alignment.BottomCenter).padding(24.dp)) {
                        Text("Tentar novamente")
                    }
                }
                is GroupListState.Success -> if (s.items.isEmpty()) {
                    // The empty Success state points the user to the floating + button.
                    EmptyStateView(icon = Icons.Filled.Groups, title = "Ainda não estás em nenhum grupo", subtitle = "Cria um com o botão +.")
                } else {
                    // The test tag marks the list only when it has rows.
                    LazyColumn(Modifier.testTag("groups_list")) {
                        // Keyed by group id, and each row gets its own test tag with that id. The
                        // count text is singular only for exactly one: 1 gives "1 membro", while 0
                        // or 3 give "0 membros" or "3 membros".
                        items(s.items, key = { it.id }) { group ->
                            ListItem(
                                modifier = Modifier.clickable { onOpenGroup(group.id) }.testTag("groups_row_${group.id}"),
                                leadingContent = { MelletiaAvatar(label = group.name, size = 44.dp) },
                                headlineContent = { Text(group.name) },
                                supportingContent = {
                                    Text(if (group.memberCount == 1) "1 membro" else "${group.memberCount} membros")
                                },
                            )
                        }
                    }
                }
            }
        }
    }
}
