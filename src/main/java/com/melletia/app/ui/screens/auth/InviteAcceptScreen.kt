/*
 * Shows an invite-acceptance flow driven by the view model's state flow. When first composed for a
 * token, the screen asks the view model to preview that token, then picks one of three bodies from
 * the current state. Idle and Loading share a spinner, Ready shows who sent the invite with an
 * accept button, and Failed shows the message with retry and back buttons. Accepting takes the
 * token and email from the Ready state rather than from the screen parameter, while retry sends
 * the screen's own token back to the view model.
 */
package com.melletia.app.ui.screens.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.melletia.app.ui.components.MelletiaPrimaryButton
import com.melletia.app.ui.components.MelletiaSecondaryButton
import com.melletia.app.ui.viewmodel.InviteAcceptViewModel
import androidx.compose.runtime.LaunchedEffect

/**
 * Invite-acceptance screen.
 *
 * On open it previews the invite for [token] and shows the inviter, the
 * organisation and the invitee email. Accepting ("Aceitar e criar conta")
 * forwards the invite token and the invitee email to [onAcceptInvite].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InviteAcceptScreen(
    token: String,
    /** Receives the invite token and the invitee's email. */
    onAcceptInvite: (token: String, email: String?) -> Unit,
    onBack: () -> Unit,
    viewModel: InviteAcceptViewModel = hiltViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, and each new state value recomposes
    // the screen through the delegate.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val colors = MaterialTheme.colorScheme

    // Keyed on token, so recompositions with the same token do not request the preview again. A
    // different token cancels the running effect and starts a new one. If the composition is
    // recreated, the effect runs again.
    LaunchedEffect(token) { viewModel.previewInvite(token) }

    Scaffold(
        containerColor = colors.background,
        topBar = {
            TopAppBar(
                title = { AuthTopBarTitle(colors) },
                navigationIcon = { AuthTopBarNavigationIcon(onBack) },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = colors.background,
                    navigationIconContentColor = colors.onBackground,
                ),
            )
        },
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = 28.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The state is copied into a local because a delegated property cannot be smart-cast.
            // Binding it to s lets each branch read fields such as token and message directly.
            when (val s = state) {
                is InviteAcceptViewModel.State.Idle,
                is InviteAcceptViewModel.State.Loading -> Column(
                    modifier = Modifier.testTag("invite_accept_loading"),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    CircularProgressIndicator(color = colors.primary)
                    Spacer(Modifier.height(16.dp))
                    Text(
                        text = "A validar convite…",
                        color = colors.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }

                is InviteAcceptViewModel.State.Ready -> ReadyContent(
                    state = s,
                    onAccept = { onAcceptInvite(s.token, s.preview.inviteeEmail) },
                )

                is InviteAcceptViewModel.State.Failed -> FailedContent(
                    message = s.message,
                    onRetry = { viewModel.retry(token) },
                    onBack = onBack,
                )
            }
        }
    }
}

/**
 * Receives the whole Ready state, but only reads its preview. The accept action is built by the
 * caller from the same state.
 */
@Composable
private fun ReadyContent(
    state: InviteAcceptViewModel.State.Ready,
    onAccept: () -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    val preview = state.preview
    val inviter = preview.inviterName?.takeIf { it.isNotBlank() }
        ?: preview.inviterEmail?.takeIf { it.isNotBlank() }
        ?: "alguém"
    // Blank organisation names become null here, so the organisation line below is left out
    // instead of showing an empty label.
    val org = preview.orgName?.takeIf { it.isNotBlank() }

    // Only the width is filled, so the column is as tall as its content and the parent Box's
    // centre alignment centres it vertically.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("invite_accept_ready"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "Foste convidado para o Melletia",
            color = colors.onBackground,
            style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.SemiBold),
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(12.dp))
        Text(
            text = "$inviter enviou-te um convite para criares uma conta.",
            color = colors.onSurfaceVariant,
            style = MaterialTheme.typography.bodyLarge,
            textAlign = TextAlign.Center,
        )
        if (org != null) {
            Spacer(Modifier.height(8.dp))
            Text(
                text = "Organização: $org",
                color = colors.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
            )
        }
        // The email line appears only when the email is non-blank. The accept callback still
        // forwards the raw inviteeEmail, which may be null or blank.
        preview.inviteeEmail?.takeIf { it.isNotBlank() }?.let { email ->
            Spacer(Modifier.height(8.dp))
            Text(
                text = email,
                color = colors.primary,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
            )
        }
        Spacer(Modifier.height(32.dp))
        // onAccept was built by the screen from the Ready state's token and email, not from the
        // screen's token parameter.
        MelletiaPrimaryButton(
            text = "Aceitar e criar conta",
            onClick = onAccept,
            modifier = Modifier.testTag("invite_accept_button"),
        )
    }
}

/**
 * Shows the view model's failure message as given, with no fallback text when it is empty.
 */
@Composable
private fun FailedContent(
    message: String,
    onRetry: () -> Unit,
    onBack: () -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("invite_accept_failed"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "Convite indisponível",
            color = colors.onBackground,
            style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.SemiBold),
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(12.dp))
        Text(
            text = message,
            color = colors.error,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(24.dp))
        // Retry calls the view model with the token passed to the screen. The spinner shows again
        // only if the view model moves back to Idle or Loading.
        MelletiaPrimaryButton(text = "Tentar novamente", onClick = onRetry)
        Spacer(Modifier.height(12.dp))
        // Back uses the same onBack callback as the top bar's navigation icon.
        MelletiaSecondaryButton(text = "Voltar", onClick = onBack)
    }
}
