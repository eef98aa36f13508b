/*
 * Shows a modal bottom sheet with the delivery state of one message for each recipient, drawn
 * entirely from the ChatViewModel.MessageInfo passed in. The sheet shows one body: a spinner while
 * loading, the error text, an empty-state note, or a scrolling list of rows. Each row builds a
 * display name, a status line and a tick icon from one ReadReceipt. The sheet keeps no state
 * beyond its sheet state and reports closing only through onDismiss.
 */
package com.melletia.app.ui.screens.chat.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.melletia.app.domain.model.ReadReceipt
import com.melletia.app.ui.components.MelletiaAvatar
import com.melletia.app.ui.viewmodel.ChatViewModel

/**
 * Sheet "informações da mensagem" — lista os recibos de cada destinatário
 * (pendente, entregue ou lida), com avatar e nome.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MessageInfoSheet(
    info: ChatViewModel.MessageInfo,
    onDismiss: () -> Unit,
) {
    // With skipPartiallyExpanded = true the sheet opens straight to full height instead of
    // stopping half open.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val cs = MaterialTheme.colorScheme

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = cs.surface,
    ) {
        Column(modifier = Modifier.padding(bottom = 24.dp)) {
            Text(
                "Informações da mensagem",
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
                color = cs.onSurface,
                style = MaterialTheme.typography.titleMedium.copy(
                    fontWeight = FontWeight.SemiBold,
                ),
            )

            // Branches are checked in order, so loading hides any error or receipts present at the
            // same time, and an error hides the list.
            when {
                info.loading -> Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(32.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(color = cs.primary)
                }

                // This branch runs only after the error null check above, and the !! relies on
                // that check.
                info.error != null -> Text(
                    info.error!!,
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
                    color = cs.error,
                    style = MaterialTheme.typography.bodyMedium,
                )

                // Reached only when not loading and without an error, so an empty list here means
                // no recipient has a receipt yet.
                info.receipts.isEmpty() -> Text(
                    "Ainda sem recibos.",
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
                    color = cs.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )

                else -> LazyColumn(
                    modifier = Modifier.heightIn(max = 420.dp),
                    verticalArrangement = Arrangement.spacedBy(0.dp),
                ) {
                    // LazyColumn keys must be unique, so each receipt in the list needs a distinct
                    // userId; the key keeps a row tied to its recipient when the list changes.
                    items(info.receipts, key = { it.userId }) { r ->
                        ReceiptRow(r)
                    }
                }
            }
        }
    }
}

@Composable
private fun ReceiptRow(receipt: ReadReceipt) {
    val cs = MaterialTheme.colorScheme
    // Sem nome utilizável, mostra os primeiros 8 caracteres do id
    val name = receipt.userName?.takeIf { it.isNotBlank() } ?: receipt.userId.take(8)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The same derived name labels the avatar, so the avatar and the text always match.
        MelletiaAvatar(label = name, size = 36.dp)
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text column the leftover width, keeping the icon at the row's right
        // edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                name,
                color = cs.onSurface,
                style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Medium),
            )
            val timing = when {
                // readAt is checked first, so a receipt with both timestamps shows "Lida às …";
                // timestamps are inserted in their own string form, without formatting here.
                receipt.readAt != null -> "Lida às ${receipt.readAt}"
                receipt.deliveredAt != null -> "Entregue às ${receipt.deliveredAt}"
                else -> "Pendente"
            }
            Text(
                timing,
                color = cs.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        when {
            // Follows the same order as the status text: read and delivered both use the double
            // tick and differ only by primary versus muted tint; with no timestamp a single check
            // is shown.
            receipt.readAt != null -> Icon(
                imageVector = Icons.Filled.DoneAll,
                contentDescription = "Lida",
                tint = cs.primary,
            )

            receipt.deliveredAt != null -> Icon(
                imageVector = Icons.Filled.DoneAll,
                contentDescription = "Entregue",
                tint = cs.onSurfaceVariant,
            )

            else -> Icon(
                imageVector = Icons.Filled.Check,
                contentDescription = "Enviada",
                tint = cs.onSurfaceVariant,
            )
        }
    }
}
