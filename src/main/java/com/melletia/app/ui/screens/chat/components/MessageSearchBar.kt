/*
 * Shows a one-row chat message search bar: a text field for the query and a close button. The
 * caller owns all state, so typing only takes effect when the caller stores the value passed to
 * onQueryChange and passes it back as query. The helper text under the field shows either a
 * searching message, a result count, or a minimum-length hint.
 */
package com.melletia.app.ui.screens.chat.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * resultsCount is shown only when loading is false and query has at least 3 characters, so the
 * caller can pass any value outside that case.
 */
@Composable
fun MessageSearchBar(
    query: String,
    onQueryChange: (String) -> Unit,
    onClose: () -> Unit,
    resultsCount: Int,
    loading: Boolean = false,
    modifier: Modifier = Modifier,
) {
    val cs = MaterialTheme.colorScheme

    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the field all the row width left after the close button.
        OutlinedTextField(
            value = query,
            onValueChange = onQueryChange,
            modifier = Modifier
                .weight(1f),
            placeholder = {
                Text(
                    "Pesquisar...",
                    style = MaterialTheme.typography.labelSmall,
                )
            },
            leadingIcon = {
                Text(
                    "",
                )
            },
            trailingIcon = {
                if (loading) {
                    // The trailing slot is empty unless loading is true.
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        color = cs.primary,
                        strokeWidth = 2.dp,
                    )
                }
            },
            supportingText = {
                when {
                    // loading is checked first, so it wins even when the query is long enough to
                    // show a count.
                    loading -> {
                        Text(
                            "A pesquisar…",
                            color = cs.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                    query.length >= 3 -> {
                        // For example, 1 gives "1 resultado" and 0 gives "0 resultados".
                        val resultsText = if (resultsCount == 1) "1 resultado" else "$resultsCount resultados"
                        Text(
                            resultsText,
                            color = cs.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                    // This catches one or two non-blank characters; an empty or blank query
                    // shorter than 3 matches no branch and shows no helper text.
                    query.isNotBlank() -> {
                        Text(
                            "Escreva pelo menos 3 caracteres",
                            color = cs.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            },
            singleLine = true,
        )

        // The bar does not clear query itself; any reset is left to the caller's onClose.
        IconButton(onClick = onClose) {
            Icon(
                Icons.Filled.Close,
                contentDescription = "Fechar pesquisa",
                tint = cs.onBackground,
            )
        }
    }
}
