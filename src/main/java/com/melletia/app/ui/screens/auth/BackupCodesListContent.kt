/*
 * Renders a list of backup codes inside an enclosing Column. An empty list shows a single
 * placeholder message; otherwise each code gets a numbered row with test tags for UI tests.
 */
package com.melletia.app.ui.screens.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/**
 * Declared on ColumnScope, so it can only be called inside a Column. It reads codes.value, so it
 * recomposes whenever the state's list is replaced.
 */
@Composable
internal fun ColumnScope.BackupCodesListContent(
    scheme: ColorScheme,
    codes: MutableState<List<String>>,
) {
    // With an empty list only the placeholder text is emitted, so the "backup_codes_list" tag does
    // not exist in that state.
    if (codes.value.isEmpty()) {
        Text(
            text = "Nenhum código disponível.",
            modifier = Modifier.padding(16.dp),
            color = scheme.onSurfaceVariant,
        )
    } else {
        Column(
            modifier = Modifier
                .padding(16.dp)
                .testTag("backup_codes_list"),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Row tags use the zero-based index while the visible label is one-based. The first
            // code gets tag backup_codes_row_0 and label "1.".
            codes.value.forEachIndexed { index, code ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("backup_codes_row_$index"),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = "${index + 1}.",
                        modifier = Modifier.padding(end = 8.dp),
                        color = scheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // The code uses titleMedium and onSurface so it stands out from the muted
                    // number beside it.
                    Text(
                        text = code,
                        color = scheme.onSurface,
                        style = MaterialTheme.typography.titleMedium,
                    )
                }
            }
        }
    }
}
