/*
 * Shows what an invite token leads to and lets the user join that conference. ConferenceJoinScreen
 * asks the view model to load the preview for the token and collects its invitePreview state while
 * the lifecycle is at least STARTED. It clears the preview when the screen leaves the composition.
 * ConferenceJoinContent only renders whatever ConferenceInvitePreviewState it is given, choosing a
 * spinner, an error message or the conference card with its participants. Joining is left to the
 * caller through onJoin.
 */
package com.melletia.app.ui.screens.conferences

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.melletia.app.R
import com.melletia.app.conference.ConferenceInvitePreviewState
import com.melletia.app.conference.ConferenceViewModel

/**
 * Connects the view model to the stateless content. The view model defaults to the Hilt one, and a
 * caller may pass another instance in its place.
 */
@Composable
fun ConferenceJoinScreen(
    token: String,
    onBack: () -> Unit,
    onJoin: (String) -> Unit,
    viewModel: ConferenceViewModel = hiltViewModel(),
) {
    val preview by viewModel.invitePreview.collectAsStateWithLifecycle()

    // Keyed on token, so the load runs on first composition and again only when a different token
    // arrives, not on every recomposition.
    LaunchedEffect(token) {
        viewModel.loadInvitePreview(token)
    }
    // Drop the loaded preview when the screen leaves the composition.
    DisposableEffect(Unit) {
        // This effect is keyed on Unit, so a token change does not clear the old preview first.
        // The new load from the effect above replaces it instead.
        onDispose {
            viewModel.clearInvitePreview()
        }
    }

    ConferenceJoinContent(
        preview = preview,
        onBack = onBack,
        onJoin = onJoin,
    )
}

/**
 * Holds no state of its own and reads nothing from the view model, so every branch below depends
 * only on the preview value and the two callbacks.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ConferenceJoinContent(
    preview: ConferenceInvitePreviewState,
    onBack: () -> Unit,
    onJoin: (String) -> Unit,
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Rounded.ArrowBack, contentDescription = null)
                    }
                },
            )
        },
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .testTag("conference_join_root"),
            contentAlignment = Alignment.TopStart,
        ) {
            // The order of the branches decides what is shown. Loading wins over everything, so a
            // stale error or conference stays hidden behind the spinner, and an error wins over a
            // conference. If none of the three conditions holds, nothing is drawn under the top
            // bar.
            when {
                preview.loading -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator()
                    }
                }

                preview.error != null -> {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(24.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(
                            text = preview.error!!,
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }

                preview.conference != null -> {
                    val conference = preview.conference!!
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        ElevatedCard(modifier = Modifier.fillMaxWidth()) {
                            Column(
                                modifier = Modifier.padding(16.dp),
                                verticalArrangement = Arrangement.spacedBy(6.dp),
                            ) {
                                Text(
                                    text = conference.name,
                                    style = MaterialTheme.typography.titleMedium,
                                )
                                // A null description becomes an empty string, so an empty Text is
                                // still laid out and keeps its place in the card's spacing.
                                Text(
                                    text = conference.description.orEmpty(),
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                            }
                        }
                        Text(
                            text = "Participantes actuais",
                            style = MaterialTheme.typography.titleSmall,
                        )
                        // weight(1f) gives the list all the height the card, the heading and the
                        // button leave over. A long participant list therefore scrolls inside that
                        // space and does not push the join button off screen.
                        LazyColumn(
                            modifier = Modifier
                                .fillMaxWidth()
                                .weight(1f),
                        ) {
                            // Items are keyed by userId so that rows keep their identity when the
                            // list updates. LazyColumn requires these keys to be unique, so two
                            // participants with the same userId cause an error.
                            items(preview.participants, key = { it.userId }) { participant ->
                                Text(
                                    text = participant.label,
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                                // Maps the microphone flag to one of two fixed status strings
                                // using the Boolean extension at the end of the file.
                                Text(
                                    text = participant.micOn.formatAvailability(),
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                        }
                        // onJoin receives the conference slug taken from the loaded preview, not
                        // the token. The button is disabled while preview.joining is true, and
                        // that flag comes only from the state passed in.
                        Button(
                            onClick = { onJoin(conference.slug) },
                            modifier = Modifier
                                .fillMaxWidth()
                                .testTag("conference_join_button"),
                            enabled = !preview.joining,
                        ) {
                            Text(stringResource(R.string.conference_join_button))
                        }
                    }
                }
            }
        }
    }
}

/** Whether a participant can be heard now, from the microphone state. */
private fun Boolean.formatAvailability(): String = if (this) "Microfone ligado" else "Microfone desligado"
