/*
 * Shows a modal bottom sheet where a conference host can mute everyone, lock or unlock the room,
 * switch the waiting room on or off, end the conference and pick a quality preset. The room state
 * comes in as parameters and the sheet keeps none of it, so labels and icons change only when the
 * caller recomposes with new values. HostAction draws each of the four action rows. Every row runs
 * its own callback first and then onDismiss, so the caller's handler fires before it is asked to
 * close the sheet. The quality selector gets onQualityPresetChange directly and is never given
 * onDismiss, so choosing a preset leaves the sheet open.
 */
package com.melletia.app.ui.screens.conferences.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.HourglassEmpty
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.melletia.app.conference.QualityPreset

/**
 * Bottom sheet with host-only controls for the conference.
 *
 * @param locked            Whether the room is currently locked.
 * @param waitingRoomEnabled Whether the waiting room is active.
 * @param onMuteAll         Mutes all participants.
 * @param onToggleLock      Toggles the room lock.
 * @param onToggleWaitingRoom Toggles the waiting room.
 * @param onEndConference   Ends the conference for all participants.
 * @param onDismiss         Closes the sheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HostControlsSheet(
    locked: Boolean,
    waitingRoomEnabled: Boolean,
    qualityPreset: QualityPreset = QualityPreset.AUTO,
    onMuteAll: () -> Unit,
    onToggleLock: () -> Unit,
    onToggleWaitingRoom: () -> Unit,
    onQualityPresetChange: (QualityPreset) -> Unit = {},
    onEndConference: () -> Unit,
    onDismiss: () -> Unit,
) {
    // skipPartiallyExpanded = true opens the sheet straight to its expanded state, with no
    // half-height stop where lower rows and the selector could sit off screen.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // onDismissRequest fires on a swipe down, a tap on the scrim or a back press. The sheet stays
    // up for as long as the caller keeps composing it, so onDismiss must take it out of
    // composition, both here and after an action row.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        modifier = Modifier.testTag("host_controls_sheet"),
    ) {
        // The 2dp spacing keeps the rows packed tightly. Horizontal padding is split between this
        // column (8dp) and the title's own 16dp inset.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 4.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // This title is not interactive and has no test tag, unlike the action rows below it.
            Text(
                text = "Controlos de anfitriao",
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            )

            // Mute all
            HostAction(
                icon = Icons.Filled.MicOff,
                label = "Silenciar todos",
                description = "For\u00e7a todos os participantes a desligar o microfone",
                onClick = { onMuteAll(); onDismiss() },
                testTag = "host_action_mute_all",
            )

            // Lock / unlock
            HostAction(
                icon = if (locked) Icons.Filled.LockOpen else Icons.Filled.Lock,
                label = if (locked) "Desbloquear sala" else "Bloquear sala",
                description = if (locked) {
                    "Permite novos participantes entrarem"
                } else {
                    "Impede a entrada de novos participantes"
                },
                onClick = { onToggleLock(); onDismiss() },
                testTag = "host_action_toggle_lock",
            )

            // Waiting room
            HostAction(
                icon = Icons.Filled.HourglassEmpty,
                label = if (waitingRoomEnabled) "Desactivar sala de espera" else "Activar sala de espera",
                description = if (waitingRoomEnabled) {
                    "Novos participantes entram directamente"
                } else {
                    "Novos participantes ficam a aguardar admissao"
                },
                onClick = { onToggleWaitingRoom(); onDismiss() },
                testTag = "host_action_toggle_waiting_room",
            )

            // End conference
            HostAction(
                icon = Icons.Filled.CallEnd,
                label = "Terminar conferencia",
                description = "Encerra a sala para todos os participantes",
                destructive = true,
                onClick = { onEndConference(); onDismiss() },
                testTag = "host_action_end_conference",
            )

            // The divider sets the four one-shot actions above it apart from the quality setting
            // below, which can change without closing the sheet.
            HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))

            // Quality preset selector
            QualityPresetSelector(
                currentPreset = qualityPreset,
                onPresetSelected = onQualityPresetChange,
            )

            // The spacer adds room under the selector so the last control does not sit against the
            // bottom edge of the sheet.
            Spacer(Modifier.height(16.dp))
        }
    }
}

/**
 * Draws one full-width action row with a leading icon, a headline and a smaller description. The
 * icon's contentDescription is null, so screen readers get the row's meaning from the label text
 * alone.
 */
@Composable
private fun HostAction(
    icon: ImageVector,
    label: String,
    description: String,
    destructive: Boolean = false,
    testTag: String = "",
    onClick: () -> Unit,
) {
    // One tint colours both the headline and the icon. The description keeps the ListItem default
    // colour, so only the headline and icon turn red on a destructive row such as ending the
    // conference.
    val tint = if (destructive) {
        MaterialTheme.colorScheme.error
    } else {
        MaterialTheme.colorScheme.onSurface
    }
    // An empty testTag adds no testTag modifier, so untagged rows get no tag rather than a tag
    // with an empty name.
    ListItem(
        headlineContent = { Text(label, color = tint) },
        supportingContent = {
            Text(description, style = MaterialTheme.typography.bodySmall)
        },
        leadingContent = {
            Icon(icon, contentDescription = null, tint = tint)
        },
        modifier = Modifier
            .fillMaxWidth()
            .then(if (testTag.isNotEmpty()) Modifier.testTag(testTag) else Modifier)
            .pointerInput(Unit) {
                // A tap, meaning a press and release without a drag, calls onClick once. A long
                // press or a drag does not.
                detectTapGestures(onTap = { onClick() })
            },
        colors = ListItemDefaults.colors(),
    )
}
