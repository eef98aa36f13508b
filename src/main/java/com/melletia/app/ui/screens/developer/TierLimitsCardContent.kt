/*
 * Renders a table of per-tier limits as content for a caller's ColumnScope slot: a header row, one
 * row for each TIER_LIMITS entry, and a closing note that names the rate-limit response headers.
 */
package com.melletia.app.ui.screens.developer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Declared as a ColumnScope extension lambda rather than a function, so it can be passed directly
 * wherever column content is expected.
 */
internal val tierLimitsCardContent: @Composable ColumnScope.() -> Unit = {
    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // The weights 0.28 + 0.30 + 0.22 + 0.20 sum to 1.0, so the four columns fill the row
            // width; data rows must reuse the same weights or cells misalign.
            TableHeaderCell("Plano", Modifier.weight(0.28f))
            TableHeaderCell("Pedidos/dia", Modifier.weight(0.30f))
            TableHeaderCell("API keys", Modifier.weight(0.22f))
            TableHeaderCell("Webhooks", Modifier.weight(0.20f))
        }
        // An empty TIER_LIMITS leaves only the header and the note.
        for (tl in TIER_LIMITS) {
            // Only data rows get 4.dp vertical padding; the header row has none.
            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                TableCell(tl.tier, Modifier.weight(0.28f))
                TableCell(tl.requestsPerDay, Modifier.weight(0.30f))
                TableCell(tl.apiKeys, Modifier.weight(0.22f))
                TableCell(tl.webhooks, Modifier.weight(0.20f))
            }
        }
        Spacer(Modifier.height(6.dp))
        Text("Headers de resposta: X-RateLimit-Limit, X-RateLimit-Remaining.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
    }
}
