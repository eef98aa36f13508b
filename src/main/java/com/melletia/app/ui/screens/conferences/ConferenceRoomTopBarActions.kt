/*
 * Draws the conference room's top-bar actions inside the caller's Row, reading ConferenceRoomState
 * and the connection quality and writing to MutableState flags that the caller owns. The view and
 * quality-HUD buttons flip their flags. The waiting-room, invite and host-control buttons only set
 * their flags to true, so the caller must reset them to close those panels. Recording and invite
 * reset go through callbacks. Badges and host-only buttons appear or disappear on recomposition as
 * the state changes.
 */
package com.melletia.app.ui.screens.conferences

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.FiberManualRecord
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.HourglassTop
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.RadioButtonChecked
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.SignalCellularAlt
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.melletia.app.R
import com.melletia.app.conference.ConferenceRoomState
import com.melletia.app.conference.MelletiaConnectionQuality

// Acções da barra superior da sala: badge E2EE, alternar vista, qualidade da
// ligação, indicador e botão de gravação, sala de espera, convite e controlos de host.
@Composable
internal fun RowScope.ConferenceRoomTopBarActions(
    state: ConferenceRoomState,
    connectionQuality: MelletiaConnectionQuality,
    onToggleRecording: () -> Unit,
    onResetInviteModal: () -> Unit,
    speakerViewState: MutableState<Boolean>,
    showQualityHudState: MutableState<Boolean>,
    showWaitingRoomState: MutableState<Boolean>,
    showInviteModalState: MutableState<Boolean>,
    showHostControlsState: MutableState<Boolean>,
) {
    // Badge E2EE — só aparece se a encriptação fim-a-fim estiver activa
    if (state.conference?.isE2eeEnabled == true) {
        // clip comes before background so the tint fills only the rounded shape, and padding comes
        // after background so the padding stays inside the tinted area; a null conference makes
        // the == true check false and hides the badge.
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(6.dp))
                .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.12f))
                .padding(horizontal = 6.dp, vertical = 2.dp)
                .testTag("conference_room_e2ee_badge"),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = Icons.Filled.Shield,
                contentDescription = "Encriptacao fim-a-fim activa",
                modifier = Modifier.size(14.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
            // Small gap between the shield and the E2EE label.
            Spacer(Modifier.width(3.dp))
            Text(
                text = "E2EE",
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        // This spacer sits outside the badge row and is only added with the badge, so the bar gets
        // no stray gap when E2EE is off.
        Spacer(Modifier.width(4.dp))
    }

    // Alternar entre grelha e orador
    IconButton(
        onClick = { speakerViewState.value = !speakerViewState.value },
        modifier = Modifier.testTag("conference_view_toggle_button"),
    ) {
        // Shows the grid icon while speaker view is on and the person icon otherwise, which is the
        // view a tap switches to; with a null description, screen readers get no label.
        Icon(
            imageVector = if (speakerViewState.value) Icons.Filled.GridView else Icons.Filled.Person,
            contentDescription = null,
        )
    }

    // Barras de qualidade — abre/fecha o HUD
    if (connectionQuality != MelletiaConnectionQuality.UNKNOWN) {
        // Hidden while the quality is UNKNOWN; if the quality becomes UNKNOWN while the HUD flag
        // is true, nothing here resets that flag.
        IconButton(
            onClick = { showQualityHudState.value = !showQualityHudState.value },
            modifier = Modifier.testTag("conference_quality_bars_button"),
        ) {
            // The description is the raw enum constant name, not a localised string.
            Icon(
                imageVector = Icons.Filled.SignalCellularAlt,
                contentDescription = connectionQuality.name,
            )
        }
    }

    // Indicador REC
    if (state.conference?.recordingActive == true) {
        // A non-clickable red dot with a localised description, shown only when recordingActive is
        // true; a null conference hides it.
        Icon(
            imageVector = Icons.Filled.FiberManualRecord,
            contentDescription = stringResource(R.string.conference_recording_on),
            tint = Color.Red,
        )
    }

    // Gravação: iniciar/parar
    IconButton(onClick = onToggleRecording, modifier = Modifier.testTag("conference_recording_button")) {
        // The button is always shown with the same icon, whether or not a recording is running;
        // onToggleRecording decides what a tap does.
        Icon(
            imageVector = Icons.Filled.RadioButtonChecked,
            contentDescription = null,
        )
    }

    // Sala de espera: só para o host e com pedidos pendentes
    if (state.isHost && state.pendingParticipants.isNotEmpty()) {
        // Sets the flag to true rather than toggling it, so tapping again while the waiting room
        // is open has no effect.
        IconButton(
            onClick = { showWaitingRoomState.value = true },
            modifier = Modifier.testTag("conference_waiting_room_button"),
        ) {
            // The badge shows the pending count, for example "3" for three waiting requests; it
            // never shows zero because the enclosing check requires a non-empty list.
            BadgedBox(
                badge = { Badge { Text(state.pendingParticipants.size.toString()) } },
            ) {
                Icon(
                    imageVector = Icons.Filled.HourglassTop,
                    contentDescription = null,
                )
            }
        }
    }

    // Both the invite and host-control buttons exist only for the host; non-hosts never see them.
    if (state.isHost) {
        // Convidar
        IconButton(
            onClick = {
                onResetInviteModal()
                showInviteModalState.value = true
            },
            modifier = Modifier.testTag("conference_invite_button"),
        ) {
            // onResetInviteModal runs before the flag is set, both within the same click handler,
            // so the modal opens on state that has already been reset.
            Icon(
                imageVector = Icons.Filled.PersonAdd,
                contentDescription = null,
            )
        }
        // Controlos de host
        IconButton(
            onClick = { showHostControlsState.value = true },
            modifier = Modifier.testTag("conference_host_controls_button"),
        ) {
            // Like the waiting room, this only opens the host-control panel; closing it is up to
            // whoever reads showHostControlsState.
            Icon(
                imageVector = Icons.Filled.AdminPanelSettings,
                contentDescription = null,
            )
        }
    }
}
