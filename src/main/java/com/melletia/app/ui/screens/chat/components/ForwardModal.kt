package com.melletia.app.ui.screens.chat.components

import androidx.compose.runtime.Composable
import com.melletia.app.domain.model.Conversation
import com.melletia.app.ui.components.ForwardMessageDialog

/** Escolha das conversas para onde encaminhar; [onForward] recebe os ids escolhidos. */
@Composable
fun ForwardModal(
    targets: List<Conversation>,
    onDismiss: () -> Unit,
    onForward: (List<String>) -> Unit,
) {
    ForwardMessageDialog(conversations = targets, onDismiss = onDismiss, onConfirm = onForward)
}
