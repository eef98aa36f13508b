/*
 * Shows the message being replied to as a one-line strip, with an accent bar at the start and a
 * cancel button at the end. Nothing is stored here: the caller holds the reply target and decides
 * what cancelling does.
 */
package com.melletia.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.melletia.app.domain.model.Message

/** Faixa acima do campo com a mensagem a que se responde e um X para cancelar. */
@Composable
fun ReplyPreview(
    message: Message,
    onCancel: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val cs = MaterialTheme.colorScheme
    // Padding comes before background and height, so the grey fill is 48dp tall inside the
    // padding. The whole row takes 48 + 4 + 4 = 56dp, and the horizontal 12dp inset stays
    // unfilled.
    Row(
        modifier
            .fillMaxWidth()
            .testTag("chat_reply_preview")
            .padding(horizontal = 12.dp, vertical = 4.dp)
            .background(cs.surfaceVariant)
            .height(48.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // fillMaxHeight works here because the row has a fixed 48dp height, so the bar runs the
        // full height of the grey strip.
        Box(Modifier.width(4.dp).fillMaxHeight().background(cs.primary))
        // weight(1f) leaves room for the bar and the button first, so long text gets an ellipsis
        // instead of pushing the X off the strip.
        Column(Modifier.weight(1f).padding(horizontal = 10.dp)) {
            // The label depends only on isMine. No sender name is shown.
            Text(
                if (message.isMine) "A responder a ti" else "A responder",
                style = MaterialTheme.typography.labelSmall,
                color = cs.primary,
            )
            // displayContent is shown as it is, cut to a single line with an ellipsis.
            Text(
                message.displayContent,
                style = MaterialTheme.typography.bodySmall,
                color = cs.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Cancelling only calls onCancel. Clearing the reply state is left to the caller.
        IconButton(onClick = onCancel) {
            Icon(Icons.Filled.Close, contentDescription = "Cancelar resposta")
        }
    }
}
