/*
 * Shows a modal dialog that lists conversations with checkboxes and returns the ids of the ticked
 * ones to the caller. The selection lives only in remembered local state, so it starts empty each
 * time the dialog enters composition. Confirming calls onConfirm with the ids first, then
 * onDismiss.
 */
package com.melletia.app.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.melletia.app.domain.model.Conversation

@Composable
fun ForwardMessageDialog(
    conversations: List<Conversation>,
    onDismiss: () -> Unit,
    onConfirm: (List<String>) -> Unit
) {
    // Ids are kept as a set, so ticking a conversation twice adds no duplicate; each toggle swaps
    // in a new set, which triggers recomposition, e.g. {a} plus b gives {a, b}, then unticking a
    // gives {b}.
    var selected by remember { mutableStateOf<Set<String>>(emptySet()) }
    // Confirm is enabled only while the set is non-empty, so this button never sends an empty
    // list.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    onConfirm(selected.toList())
                    onDismiss()
                },
                enabled = selected.isNotEmpty()
            ) { Text("Encaminhar") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancelar") }
        },
        title = { Text("Encaminhar para") },
        text = {
            Column(modifier = Modifier.heightIn(max = 360.dp)) {
                // With no conversations only this message appears, and nothing can be ticked, so
                // confirm stays disabled.
                if (conversations.isEmpty()) {
                    Text("Nao ha outras conversas disponiveis.", style = MaterialTheme.typography.bodyMedium)
                } else {
                    // The enclosing Column caps height at 360 dp, so a long list scrolls here
                    // instead of stretching the dialog.
                    LazyColumn {
                        // Rows are keyed by id, which must be unique in the list, because
                        // LazyColumn rejects duplicate keys.
                        items(conversations, key = { it.id }) { conv ->
                            val checked = selected.contains(conv.id)
                            // The supporting line shows the conversation's subtitle, blank when it
                            // has none.
                            ListItem(
                                leadingContent = {
                                    Checkbox(
                                        checked = checked,
                                        onCheckedChange = { isChecked ->
                                            selected = if (isChecked) selected + conv.id else selected - conv.id
                                        }
                                    )
                                },
                                headlineContent = {
                                    Text(conv.title)
                                },
                                supportingContent = {
                                    Text(conv.subtitle.orEmpty(), style = MaterialTheme.typography.bodySmall)
                                }
                            )
                            // A divider follows every row, including the last.
                            HorizontalDivider()
                        }
                    }
                }
            }
        }
    )
}
