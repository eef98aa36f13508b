/*
 * A chat input row with a caller-controlled text field beside a send button. The caller owns both
 * value and sending: the field only reports edits through onValueChange, and onSend takes no
 * argument, so the caller reads its own text when sending.
 */
package com.melletia.app.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/** Campo de texto da conversa com o botão de enviar; enviar fica desligado com texto vazio ou durante um envio. */
@Composable
fun MessageInput(
    value: String,
    onValueChange: (String) -> Unit,
    onSend: () -> Unit,
    sending: Boolean,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first in the chain, so the full width and the end and bottom
    // padding are added on top of whatever the caller passes.
    Row(modifier.fillMaxWidth().padding(end = 4.dp, bottom = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the field all the width the button leaves. With maxLines = 5, the field
        // grows up to five lines and then scrolls.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.weight(1f).testTag("chat_message_input"),
            placeholder = { Text("Mensagem") },
            maxLines = 5,
        )
        // isNotBlank also keeps the button disabled for text made only of spaces or newlines, such
        // as "   ".
        IconButton(
            onClick = onSend,
            enabled = !sending && value.isNotBlank(),
            modifier = Modifier.testTag("chat_send_button"),
        ) {
            // While a send is in progress, a 20dp spinner takes the icon's place and the button
            // stays disabled.
            if (sending) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
            } else {
                Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Enviar", tint = MaterialTheme.colorScheme.primary)
            }
        }
    }
}
