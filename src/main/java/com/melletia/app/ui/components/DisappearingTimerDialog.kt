/*
 * Shows a Compose alert dialog for picking a disappearing-message lifetime in seconds from six
 * fixed choices. A local selection starts at currentTtlSeconds, and tapping a row or its radio
 * button changes only that local value. Aplicar passes the selection to onSelect and then calls
 * onDismiss. Cancelar, or dismissing outside the dialog, calls onDismiss alone, so the choice is
 * dropped.
 */
package com.melletia.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun DisappearingTimerDialog(
    currentTtlSeconds: Long,
    onDismiss: () -> Unit,
    onSelect: (Long) -> Unit,
) {
    // Each pair is a lifetime in seconds and its label, for example 3600 for one hour, with 0
    // meaning off.
    val options = remember {
        listOf(
            0L to "Desligado",
            30L to "30 segundos",
            300L to "5 minutos",
            3600L to "1 hora",
            86400L to "1 dia",
            604800L to "7 dias",
        )
    }
    // Unkeyed remember reads currentTtlSeconds only on first composition. If that value matches no
    // option, no radio is checked, but Aplicar still returns it unchanged.
    var selected by remember { mutableStateOf(currentTtlSeconds) }

    // onSelect runs before onDismiss, so the caller gets the value before the dialog closes.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    onSelect(selected)
                    onDismiss()
                },
            ) { Text("Aplicar") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancelar") }
        },
        title = { Text("Mensagens temporarias") },
        text = {
            Column {
                Text(
                    "Escolhe quanto tempo as mensagens novas ficam visiveis antes de desaparecerem automaticamente.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(bottom = 12.dp),
                )
                for ((ttl, label) in options) {
                    // The whole row is clickable and sets the same state as its radio button.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { selected = ttl }
                            .padding(vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(
                            selected = selected == ttl,
                            onClick = { selected = ttl },
                        )
                        Text(label, style = MaterialTheme.typography.bodyLarge)
                    }
                }
            }
        },
    )
}
