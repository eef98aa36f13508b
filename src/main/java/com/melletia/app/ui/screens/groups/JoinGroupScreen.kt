/*
 * Shows a group invite identified by a token and lets the user join or back out. JoinGroupScreen
 * asks the view model for a preview when the token arrives. It then picks one of three private
 * panes from the collected joinState: a spinner while loading or after joining, an error pane
 * whose retry reloads the same token, or a preview card whose accept button calls acceptInvite.
 * The screen is left only through its two callbacks: onBack for cancel and the back arrow, and
 * onJoined once the state reaches Joined.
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
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Group
import androidx.compose.material3.Button
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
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
import com.melletia.app.group.GroupInvitePreview
import com.melletia.app.ui.viewmodel.GroupInviteViewModel
import com.melletia.app.ui.viewmodel.JoinGroupState

/**
 * The viewModel defaults to a Hilt-provided instance, so callers normally pass only the token and
 * the two callbacks, while tests can supply their own.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun JoinGroupScreen(
    token: String,
    onBack: () -> Unit,
    onJoined: (String) -> Unit,
    viewModel: GroupInviteViewModel = hiltViewModel()
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so
    // changes made meanwhile are seen only as the latest value when the screen comes back.
    val joinState by viewModel.joinState.collectAsStateWithLifecycle()

    // Keyed on token, so the preview is requested on first composition and again only when a
    // different token is passed, not on every recomposition.
    LaunchedEffect(token) { viewModel.loadPreview(token) }
    // Keyed on joinState, so the block restarts for each new state value, and only a Joined value
    // calls onJoined with its groupId. An equal Joined emitted again does not restart it.
    LaunchedEffect(joinState) {
        if (joinState is JoinGroupState.Joined) {
            // The explicit cast is needed because joinState is a delegated local, which Kotlin
            // will not smart-cast after the is check.
            onJoined((joinState as JoinGroupState.Joined).groupId)
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Convite de grupo") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Filled.ArrowBack, contentDescription = "Voltar")
                    }
                }
            )
        }
    ) { inner ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(inner)
                .padding(24.dp),
            contentAlignment = Alignment.Center
        ) {
            // Binding joinState to state gives a stable value, so each is branch can read its
            // fields without a cast. Joined also shows the spinner, which covers the frames
            // between the state change and the navigation done by the effect above.
            when (val state = joinState) {
                // Loading is matched by equality rather than with is, so it is a single object,
                // not a class.
                JoinGroupState.Loading -> LoadingPane()
                is JoinGroupState.Error -> ErrorPane(
                    message = state.message,
                    onRetry = { viewModel.loadPreview(token) },
                    onCancel = onBack
                )
                is JoinGroupState.Preview -> PreviewPane(
                    info = state.info,
                    onAccept = { viewModel.acceptInvite(token) },
                    onCancel = onBack
                )
                is JoinGroupState.Joined -> LoadingPane()
            }
        }
    }
}

/**
 * Centred spinner with a caption, used both while the preview loads and after a successful join.
 */
@Composable
private fun LoadingPane() {
    Column(verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        CircularProgressIndicator()
        Spacer(Modifier.height(12.dp))
        Text("A carregar convite...", style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * Shows the view model's error text along with two buttons. Retry repeats loadPreview for the same
 * token, and the second button leaves through onBack.
 */
@Composable
private fun ErrorPane(message: String, onRetry: () -> Unit, onCancel: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = message, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
        // Retry does not hide this pane by itself; it stays until joinState moves away from Error.
        Button(onClick = onRetry, modifier = Modifier.fillMaxWidth()) { Text("Tentar novamente") }
        OutlinedButton(onClick = onCancel, modifier = Modifier.fillMaxWidth()) { Text("Voltar") }
    }
}

/**
 * Shows the invite details and the accept and decline buttons. The testTag strings on the card,
 * the name and both buttons are how UI tests find these nodes, so changing them affects any test
 * that looks them up.
 */
@Composable
private fun PreviewPane(info: GroupInvitePreview, onAccept: () -> Unit, onCancel: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        ElevatedCard(modifier = Modifier.fillMaxWidth().testTag("join_group_preview_card")) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(Icons.Filled.Group, contentDescription = null, modifier = Modifier.padding(bottom = 8.dp))
                Text(
                    text = info.name,
                    style = MaterialTheme.typography.titleLarge,
                    modifier = Modifier.testTag("join_group_name")
                )
                // Description is shown only when it is neither null nor blank, so an empty or
                // whitespace-only value leaves no gap in the card.
                if (!info.description.isNullOrBlank()) {
                    Text(
                        text = info.description,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                // memberCount is printed as is with a fixed suffix, so 3 gives "3 membro(s)" and 1
                // gives "1 membro(s)".
                Text(
                    text = "${info.memberCount} membro(s)",
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                // Same rule as the description: a null or blank ownerName drops the whole line.
                if (!info.ownerName.isNullOrBlank()) {
                    Text(
                        text = "Criado por ${info.ownerName}",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        }
        // Notice shown before accepting, saying that joining makes the user's name and photo
        // visible to the other members.
        Text(
            text = "Ao entrares neste grupo, os outros membros passam a ver o teu nome e fotografia.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Button(
            onClick = onAccept,
            modifier = Modifier.fillMaxWidth().testTag("join_group_accept_button")
        ) {
            // Icons in both buttons have a null contentDescription because the text beside them
            // already labels the button for accessibility.
            Icon(Icons.Filled.Check, contentDescription = null)
            Spacer(Modifier.size(8.dp))
            Text("Juntar-me")
        }
        OutlinedButton(
            onClick = onCancel,
            modifier = Modifier.fillMaxWidth().testTag("join_group_reject_button")
        ) {
            Icon(Icons.Filled.Close, contentDescription = null)
            Spacer(Modifier.size(8.dp))
            Text("Agora não")
        }
    }
}
