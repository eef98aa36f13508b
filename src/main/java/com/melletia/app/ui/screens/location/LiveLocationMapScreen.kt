/*
 * Renders a conversation's live-location screen from the single state flow exposed by
 * LocationViewModel, recomposing whenever that flow emits. Each recomposition splits the active
 * points into the user's own point and everyone else, then gives that split to the OSM map. The
 * full list goes to an overlaid participants panel. The floating button and the top-bar button
 * route user actions back to the view model. Both read one remembered Accompanist permission
 * state, so sharing actions stay gated on location access.
 */
package com.melletia.app.ui.screens.location

import android.Manifest
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOff
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.melletia.app.location.LocationPointDto
import com.melletia.app.location.LocationViewModel
import com.melletia.app.ui.screens.location.components.LiveLocationState
import com.melletia.app.ui.screens.location.components.OsmMapView
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberMultiplePermissionsState

/**
 * Map screen for live location sharing in a conversation.
 *
 * Shows the user's own point and the other active sharers on an OSM map, with a panel
 * listing the participants. A FAB starts or stops sharing via [LocationViewModel].
 *
 * Location permissions (fine and coarse) are requested through Accompanist before
 * sharing starts.
 */
@OptIn(ExperimentalPermissionsApi::class, ExperimentalMaterial3Api::class)
@Composable
fun LiveLocationMapScreen(
    conversationId: String,
    modifier: Modifier = Modifier,
    viewModel: LocationViewModel = hiltViewModel(),
) {
    // Everything below is recomputed from this snapshot on each recomposition, so the me/peers
    // split and the map state always reflect the latest emission.
    val state by viewModel.state.collectAsState()

    // Load the active sharers and the history whenever the conversation changes.
    LaunchedEffect(conversationId) {
        // Both calls run in the effect's coroutine in this order; a new conversationId cancels
        // that coroutine and relaunches it with the new id.
        viewModel.loadActive(conversationId)
        viewModel.loadHistory(conversationId)
    }

    // allPermissionsGranted is true only when both fine and coarse are granted, so a coarse-only
    // grant still disables the send button and makes the FAB ask again.
    val locationPermissionsState =
        rememberMultiplePermissionsState(
            permissions =
                listOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                ),
        )

    // Split sharers into "me" and "peers" based on selfUserId. When the self id is
    // unknown, all points are treated as peers.
    val me =
        state.selfUserId?.let { selfId ->
            state.activePoints.firstOrNull { it.userId == selfId }
        }
    // Example: selfUserId "u1" with points for u1, u2, u3 gives me = u1 and peers = [u2, u3]. If
    // selfUserId were "u9", me is null and all three become peers. If u1 appears twice, me takes
    // the first match and the filter drops both.
    val peers =
        if (state.selfUserId == null) {
            state.activePoints
        } else {
            state.activePoints.filter { it.userId != state.selfUserId }
        }
    // Built fresh on every recomposition; sharing mirrors liveRunning, so the map and the FAB
    // label switch together.
    val mapState =
        LiveLocationState(
            me = me,
            peers = peers,
            sharing = state.liveRunning,
        )

    // The top-bar button sends a single position and is simply disabled without permission. Only
    // the FAB launches the permission request.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = { Text("Localização em tempo real") },
                actions = {
                    TextButton(onClick = { viewModel.shareCurrent(conversationId) }, enabled = locationPermissionsState.allPermissionsGranted) {
                        Text("Enviar posição")
                    }
                },
            )
        },
        floatingActionButton = {
            ShareLocationFab(
                sharing = state.liveRunning,
                onToggle = {
                    if (state.liveRunning) {
                        // Stopping is checked first, so an active share can always be stopped even
                        // if permission was revoked meanwhile.
                        viewModel.stopLive(conversationId)
                    } else if (locationPermissionsState.allPermissionsGranted) {
                        viewModel.startLive(conversationId)
                    } else {
                        // Nothing here reacts to the grant result, so after the user grants access
                        // sharing starts only on the next tap.
                        locationPermissionsState.launchMultiplePermissionRequest()
                    }
                },
            )
        },
    ) { innerPadding ->
        Box(modifier = Modifier.fillMaxSize()) {
            // The map fills the Box under the Scaffold bars. The panel declared after it draws on
            // top.
            OsmMapView(
                state = mapState,
                modifier = Modifier.fillMaxSize().padding(innerPadding),
            )

            // Unlike the map, the panel receives the unsplit list, including the user's own point,
            // and marks self by comparing ids row by row.
            ParticipantsPanel(
                points = state.activePoints,
                selfUserId = state.selfUserId,
                error = state.error,
                permissionMissing = !locationPermissionsState.allPermissionsGranted,
                modifier =
                    Modifier
                        .align(Alignment.BottomCenter)
                        .padding(innerPadding)
                        .padding(horizontal = 12.dp, vertical = 16.dp)
                        .fillMaxWidth(),
            )
        }
    }
}

/**
 * Label and icon come only from sharing; the decision about what a tap does stays in the caller's
 * onToggle.
 */
@Composable
private fun ShareLocationFab(
    sharing: Boolean,
    onToggle: () -> Unit,
) {
    ExtendedFloatingActionButton(
        onClick = onToggle,
        text = { Text(if (sharing) "Parar partilha" else "Partilhar a minha localização") },
        icon = {
            Icon(
                imageVector = if (sharing) Icons.Filled.LocationOff else Icons.Filled.MyLocation,
                contentDescription = null,
            )
        },
    )
}

@Composable
private fun ParticipantsPanel(
    points: List<LocationPointDto>,
    selfUserId: String?,
    error: String?,
    permissionMissing: Boolean,
    modifier: Modifier = Modifier,
) {
    // Slightly translucent at 0.95 alpha, so the map stays faintly visible behind the card.
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.surface.copy(alpha = 0.95f),
        tonalElevation = 4.dp,
        shadowElevation = 6.dp,
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                text = "Participantes activos (${points.size})",
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium,
            )
            // Shown in addition to any error line, since the two conditions are checked
            // independently.
            if (permissionMissing) {
                Text(
                    text = "Permissão de localização em falta — toca no botão para pedir.",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            if (error != null) {
                Text(
                    text = "Erro: $error",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // An empty list shows a placeholder instead of an empty LazyColumn, while the header
            // above still reads "(0)".
            if (points.isEmpty()) {
                Text(
                    text = "Sem partilhas activas nesta conversa.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            } else {
                // Capped at 180dp so a long participant list scrolls inside the card rather than
                // growing over the map.
                LazyColumn(
                    modifier = Modifier.fillMaxWidth().heightIn(max = 180.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    items(points) { point ->
                        ParticipantRow(point = point, isSelf = point.userId == selfUserId)
                    }
                }
            }
        }
    }
}

@Composable
private fun ParticipantRow(
    point: LocationPointDto,
    isSelf: Boolean,
) {
    // Priority is self, then live, then gray; a self point that is not live still gets the primary
    // tint, though its icon switches to LocationOff.
    val tint =
        if (isSelf) {
            MaterialTheme.colorScheme.primary
        } else if (point.live) {
            MaterialTheme.colorScheme.tertiary
        } else {
            Color.Gray
        }
    val background =
        if (isSelf) {
            MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.85f)
        } else {
            MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f)
        }
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .background(background, RoundedCornerShape(10.dp))
                .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Icon(
            imageVector = if (point.live) Icons.Filled.MyLocation else Icons.Filled.LocationOff,
            contentDescription = null,
            tint = tint,
        )
        Column(modifier = Modifier.fillMaxWidth()) {
            // Falls back from label to userId, then to "Live" or "Snapshot" by the live flag.
            // Example: label null, userId "u2" gives "u2".
            val name = point.label ?: point.userId ?: if (point.live) "Live" else "Snapshot"
            // With isSelf and label "Ana", the row reads "Eu (Ana)".
            val displayName = if (isSelf) "Eu ($name)" else name
            Text(
                text = displayName,
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.bodyMedium,
            )
            // String.format uses the default locale, so the decimal separator may be a comma.
            // Example: 38.7223 prints as 38.72230 or 38,72230.
            Text(
                text = "lat %.5f, lon %.5f".format(point.latitude, point.longitude),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            // Printed as the value's string form with no date formatting; the line is omitted
            // entirely when expiresAt is null.
            point.expiresAt?.let {
                Text(
                    text = "expira $it",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
