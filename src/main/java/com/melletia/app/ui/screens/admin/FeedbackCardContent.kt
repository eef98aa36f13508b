/*
 * Renders one feedback item as a row with a text column and a checkbox column. The checkbox is
 * controlled by fb.resolved, so toggling it only passes the id and new value to
 * setFeedbackResolved; the box changes only when a FeedbackDto with an updated resolved value is
 * recomposed.
 */
package com.melletia.app.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.melletia.app.admin.AdminViewModel
import com.melletia.app.admin.FeedbackDto

/**
 * Card body for one feedback item. The ColumnScope receiver means it is called from inside a
 * column content lambda, such as a Card's.
 */
@Composable
fun ColumnScope.FeedbackCardContent(fb: FeedbackDto, viewModel: AdminViewModel) {
            Row(Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives this column the width left after the checkbox column, so long
                // messages wrap instead of pushing the checkbox out.
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    // Author falls back from username to userId, then to the fixed placeholder
                    // when both are null.
                    Text(fb.username ?: (fb.userId ?: "Anónimo"), fontWeight = FontWeight.Bold)
                    fb.createdAt?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                    Text(fb.message, style = MaterialTheme.typography.bodyMedium)
                    // A rating of 4 shows as "Avaliação: 4/5"; the value itself is not
                    // range-checked.
                    fb.rating?.let { Text("Avaliação: $it/5", style = MaterialTheme.typography.bodySmall) }
                }
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("Resolvido", style = MaterialTheme.typography.bodySmall)
                    Checkbox(checked = fb.resolved, onCheckedChange = { viewModel.setFeedbackResolved(fb.id, it) })
                }
            }
}
