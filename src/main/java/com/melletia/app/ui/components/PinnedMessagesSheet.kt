/*
 * Shows a conversation's pinned messages in a full-height modal bottom sheet, or a short hint when
 * the list is empty. The caller owns both the list and the sheet's visibility: this composable
 * never changes either and only reports user actions through onDismiss and onUnpin. Each row shows
 * the message text, an optional pin time formatted by the private helper below, and an unpin
 * button for the user's own messages.
 */
package com.melletia.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.melletia.app.domain.model.Message
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Mensagens fixadas na conversa. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PinnedMessagesSheet(
    messages: List<Message>,
    onDismiss: () -> Unit,
    onUnpin: (Message) -> Unit,
) {
    // skipPartiallyExpanded = true makes the sheet open straight to full height instead of
    // stopping at a half-expanded state first.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val cs = MaterialTheme.colorScheme
    // Swiping the sheet down or tapping outside it only calls onDismiss, so the caller must stop
    // composing the sheet to actually close it.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = cs.surface,
    ) {
        Column(
            Modifier
                .padding(horizontal = 20.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.Top,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    Icons.Filled.PushPin,
                    contentDescription = null,
                    tint = cs.primary,
                )
                Spacer(Modifier.width(10.dp))
                Text(
                    text = "Mensagens fixadas",
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
                    color = cs.onSurface,
                )
            }
            Spacer(Modifier.size(8.dp))
            // An empty list shows the hint text and skips the LazyColumn completely.
            if (messages.isEmpty()) {
                Text(
                    text = "Ainda nao fixaste nenhuma mensagem nesta conversa.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = cs.onSurfaceVariant,
                    modifier = Modifier.padding(vertical = 12.dp),
                )
            } else {
                LazyColumn(Modifier.fillMaxWidth()) {
                    // Keying rows by id keeps each row tied to its message when the list changes.
                    // Ids must be unique, because LazyColumn throws on duplicate keys.
                    items(
                        items = messages,
                        key = { it.id },
                    ) { msg ->
                        Column {
                            Text(
                                text = msg.displayContent,
                                style = MaterialTheme.typography.bodyLarge,
                                color = cs.onSurface,
                            )
                            // A null pinnedAtMillis just hides the time line. Otherwise the label
                            // uses "dd/MM HH:mm" in the device's default locale and time zone,
                            // giving for example "Fixada 12/03 14:05". The year is left out, so
                            // pins on the same day of different years look identical.
                            if (msg.pinnedAtMillis != null) {
                                Text(
                                    text = "Fixada ${pinnedSheetTimeLabel(msg.pinnedAtMillis)}",
                                    style = MaterialTheme.typography.labelSmall,
                                    color = cs.onSurfaceVariant,
                                )
                            }
                            // Only messages with isMine set get the button. onUnpin receives the
                            // whole Message, and the row disappears only after the caller passes
                            // in a new list without it.
                            if (msg.isMine) {
                                TextButton(onClick = { onUnpin(msg) }) {
                                    Text(
                                        text = "Desfixar",
                                        style = MaterialTheme.typography.labelLarge,
                                        color = cs.primary,
                                        fontWeight = FontWeight.SemiBold,
                                    )
                                }
                            }
                            // A divider is drawn after every item, including the last one.
                            HorizontalDivider(color = cs.outlineVariant)
                        }
                    }
                }
            }
        }
    }
}

/** Day and time of a pin, e.g. "12/03 14:05". */
private fun pinnedSheetTimeLabel(epochMs: Long): String =
    SimpleDateFormat("dd/MM HH:mm", Locale.getDefault()).format(Date(epochMs))
