package com.melletia.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Forward
import androidx.compose.material.icons.automirrored.filled.Reply
import androidx.compose.material.icons.filled.AddReaction
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melletia.app.domain.model.Message

/** Acções de uma mensagem no menu de pressão longa. */
enum class MessageAction { Reply, Edit, Delete, Forward, Info, Pin, Unpin, Select }

private val QUICK_REACTIONS = listOf("👍", "❤️", "😂", "😮", "😢", "🙏")

/**
 * Menu de uma mensagem: reacções rápidas (e o seletor completo) e as acções. Editar e apagar só
 * para as minhas mensagens; fixar ou desafixar conforme o estado. Cada escolha fecha o menu.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MessageActionSheet(
    message: Message,
    onDismiss: () -> Unit,
    onReact: (String) -> Unit,
    onAction: (MessageAction) -> Unit,
    onReactionPicker: () -> Unit,
) {
    val actions = buildList {
        add(Triple(MessageAction.Reply, "Responder", Icons.AutoMirrored.Filled.Reply))
        if (message.isMine) add(Triple(MessageAction.Edit, "Editar", Icons.Filled.Edit))
        add(Triple(MessageAction.Forward, "Encaminhar", Icons.AutoMirrored.Filled.Forward))
        if (message.isPinned) add(Triple(MessageAction.Unpin, "Desafixar", Icons.Filled.PushPin))
        else add(Triple(MessageAction.Pin, "Fixar", Icons.Filled.PushPin))
        add(Triple(MessageAction.Info, "Informação", Icons.Filled.Info))
        if (message.isMine) add(Triple(MessageAction.Delete, "Apagar", Icons.Filled.Delete))
        add(Triple(MessageAction.Select, "Selecionar", Icons.Filled.CheckCircle))
    }
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(Modifier.fillMaxWidth().padding(bottom = 16.dp)) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                QUICK_REACTIONS.forEach { emoji ->
                    Text(
                        emoji,
                        style = TextStyle(fontSize = 26.sp),
                        modifier = Modifier
                            .clickable { onReact(emoji); onDismiss() }
                            .padding(6.dp)
                            .testTag("chat_action_react_$emoji"),
                    )
                }
                IconButton(onClick = { onDismiss(); onReactionPicker() }) {
                    Icon(Icons.Filled.AddReaction, contentDescription = "Mais reacções")
                }
            }
            actions.forEach { (action, label, icon) -> ActionRow(action, label, icon) { onAction(action); onDismiss() } }
        }
    }
}

@Composable
private fun ActionRow(action: MessageAction, label: String, icon: ImageVector, onClick: () -> Unit) {
    val tint = if (action == MessageAction.Delete) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface
    ListItem(
        modifier = Modifier.clickable(onClick = onClick).testTag("chat_action_${action.name.lowercase()}"),
        leadingContent = { Icon(icon, contentDescription = null, tint = tint) },
        headlineContent = { Text(label, color = tint) },
    )
}
