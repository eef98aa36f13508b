package com.melletia.app.ui.screens.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.melletia.app.R

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ViewLimitDialog(onDismiss: () -> Unit, onConfirm: (Int?) -> Unit) {
    // Starts at 0, so the dialog opens on the first option, which maps to null (no limit). It
    // survives recomposition but resets whenever the dialog leaves composition.
    var selectedIndex by remember { mutableStateOf(0) }
    // options and values are matched by position: onConfirm receives values[selectedIndex], so any
    // option added, removed or reordered needs the same change in the other list.
    val options = listOf(
        stringResource(R.string.chat_view_limit_always),
        stringResource(R.string.chat_view_limit_once),
        stringResource(R.string.chat_view_limit_twice)
    )
    // null means the content can be viewed without a limit
    val values: List<Int?> = listOf(null, 1, 2)
    
    // Back, an outside tap and Cancel all call onDismiss and never onConfirm, so the caller gets
    // no value unless confirm is pressed.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onConfirm(values[selectedIndex]) }) {
                Text(stringResource(R.string.chat_view_limit_confirm))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.chat_view_limit_cancel))
            }
        },
        title = { Text(stringResource(R.string.chat_view_limit_title)) },
        text = {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(stringResource(R.string.chat_view_limit_description), style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.width(12.dp))
                SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth().padding(top = 12.dp)) {
                    // itemShape takes the index and the total count so that only the first and
                    // last buttons get the rounded outer corners.
                    options.forEachIndexed { index, option ->
                        SegmentedButton(
                            shape = SegmentedButtonDefaults.itemShape(index = index, count = options.size),
                            onClick = { selectedIndex = index },
                            selected = index == selectedIndex,
                            icon = { SegmentedButtonDefaults.Icon(active = index == selectedIndex) }
                        ) {
                            Text(option)
                        }
                    }
                }
            }
        }
    )
}
