/*
 * Renders a suggestions screen driven by SuggestionsViewModel. The screen collects the view
 * model's state and shows one of four bodies: a loading spinner, an error with a retry button, an
 * empty message, or a sorted list of cards. Sort changes, votes, vote removals, refreshes and
 * submissions all go back to the view model as calls. The screen never changes the list itself. A
 * local flag opens the create dialog. After a submit, the dialog stays open until
 * state.submitSuccess turns true. The success effect then closes it, shows a snackbar and clears
 * the flag through clearSubmitSuccess.
 */
package com.melletia.app.ui.screens.suggestions

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ThumbDown
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.melletia.app.suggestions.SuggestionCategory
import com.melletia.app.suggestions.SuggestionDto
import com.melletia.app.suggestions.SuggestionSort
import com.melletia.app.suggestions.SuggestionsViewModel

@Composable
fun SuggestionsScreen(
    modifier: Modifier = Modifier,
    viewModel: SuggestionsViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so the
    // screen stops observing state while it is in the background.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val cs = MaterialTheme.colorScheme
    // Held with remember rather than rememberSaveable, so an open dialog does not survive a
    // configuration change.
    var showCreateDialog by remember { mutableStateOf(false) }
    // Remembered so the Scaffold's SnackbarHost and the success effect share one host across
    // recompositions.
    val snackbarHostState = remember { SnackbarHostState() }

    // The effect restarts whenever submitSuccess changes. showSnackbar suspends until the snackbar
    // is dismissed or times out, so clearSubmitSuccess runs only afterwards. If the flag were
    // cleared first, the key change would cancel this coroutine and the snackbar with it. Clearing
    // the flag sets the key to false, and that restart does nothing.
    LaunchedEffect(state.submitSuccess) {
        if (state.submitSuccess) {
            showCreateDialog = false
            snackbarHostState.showSnackbar("Sugestao submetida com sucesso")
            viewModel.clearSubmitSuccess()
        }
    }

    Scaffold(
        modifier = modifier,
        snackbarHost = { SnackbarHost(snackbarHostState) },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                text = { Text("Sugerir") },
                icon = { Icon(Icons.Default.Add, contentDescription = "Criar sugestao") },
                onClick = { showCreateDialog = true },
                containerColor = cs.primary,
                contentColor = cs.onPrimary,
            )
        },
        containerColor = cs.background,
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 20.dp, vertical = 16.dp),
        ) {
            // Header
            Text(
                "Sugestoes",
                style = MaterialTheme.typography.displaySmall,
                color = cs.onBackground,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                "Partilhe ideias para melhorar o Melletia ou vote nas sugestoes de outros.",
                style = MaterialTheme.typography.bodyMedium,
                color = cs.onSurfaceVariant,
            )

            Spacer(Modifier.height(16.dp))

            // Sort selector
            SortSelector(
                current = state.sort,
                onSelect = viewModel::setSort,
            )

            Spacer(Modifier.height(16.dp))

            // Content
            when {
                // Branch order matters. While loading with an empty list, the spinner wins even if
                // an error is also set. Once items exist, a refresh or an error keeps the list on
                // screen, and the error is not shown here.
                state.loading && state.suggestions.isEmpty() -> {
                    Box(
                        Modifier.fillMaxSize().weight(1f),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator()
                    }
                }
                state.error != null && state.suggestions.isEmpty() -> {
                    Box(
                        Modifier.fillMaxSize().weight(1f),
                        contentAlignment = Alignment.Center,
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            // The branch condition already requires a non-null error. The fallback
                            // only hands Text a non-null String.
                            Text(state.error ?: "Erro desconhecido", color = cs.error, style = MaterialTheme.typography.bodyMedium)
                            Spacer(Modifier.height(12.dp))
                            // Retry goes through refresh; this screen does not clear the error
                            // itself.
                            TextButton(onClick = { viewModel.refresh() }) { Text("Tentar novamente") }
                        }
                    }
                }
                state.suggestions.isEmpty() -> {
                    Box(
                        Modifier.fillMaxSize().weight(1f),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            "Ainda nao existem sugestoes. Seja o primeiro!",
                            style = MaterialTheme.typography.bodyMedium,
                            color = cs.onSurfaceVariant,
                        )
                    }
                }
                else -> {
                    // weight(1f) lets each body fill only the height left below the header and
                    // sort row inside the Column.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize().weight(1f),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // Keying by id keeps each item's composition tied to its suggestion when a
                        // sort change reorders the list. LazyColumn requires keys to be unique, so
                        // two suggestions with the same id would throw. The "up" and "down"
                        // strings passed to vote are the same values SuggestionCard compares
                        // against myVote.
                        items(state.suggestions, key = { it.id }) { suggestion ->
                            SuggestionCard(
                                suggestion = suggestion,
                                onVoteUp = { viewModel.vote(suggestion.id, "up") },
                                onVoteDown = { viewModel.vote(suggestion.id, "down") },
                                onRemoveVote = { viewModel.removeVote(suggestion.id) },
                            )
                        }
                    }
                }
            }
        }
    }

    // Create suggestion dialog
    if (showCreateDialog) {
        // The dialog sits outside the Scaffold, so it overlays the whole screen. onSubmit only
        // forwards the trimmed fields; closing the dialog is left to the submitSuccess effect
        // above.
        CreateSuggestionDialog(
            submitting = state.submitting,
            submitError = state.submitError,
            onDismiss = { showCreateDialog = false },
            onSubmit = { title, description, category ->
                viewModel.submit(title, description, category)
            },
        )
    }
}

// ════════════════════════════════════════════════════════════════════════
//  Sort Selector
// ════════════════════════════════════════════════════════════════════════

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SortSelector(
    current: SuggestionSort,
    onSelect: (SuggestionSort) -> Unit,
) {
    // Shows one button per SuggestionSort entry, and only the entry equal to current is selected.
    // A tap reports the chosen sort upward and does not change current here.
    SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
        // Entries order sets the button order. itemShape(index, size) rounds the outer corners of
        // the first and last buttons; with two entries, index 0 gets the left rounding and index 1
        // the right.
        SuggestionSort.entries.forEachIndexed { index, sort ->
            SegmentedButton(
                selected = sort == current,
                onClick = { onSelect(sort) },
                shape = SegmentedButtonDefaults.itemShape(index, SuggestionSort.entries.size),
                label = {
                    Text(
                        when (sort) {
                            // The when has no else, so a new SuggestionSort entry will not compile
                            // until it gets a label here.
                            SuggestionSort.VOTES -> "Mais votadas"
                            SuggestionSort.DATE -> "Recentes"
                        }
                    )
                },
            )
        }
    }
}

// ════════════════════════════════════════════════════════════════════════
//  Suggestion Card
// ════════════════════════════════════════════════════════════════════════

@Composable
private fun SuggestionCard(
    suggestion: SuggestionDto,
    onVoteUp: () -> Unit,
    onVoteDown: () -> Unit,
    onRemoveVote: () -> Unit,
) {
    // Draws one suggestion as a card. All vote actions are forwarded as callbacks, and the counts
    // and highlights come straight from the SuggestionDto.
    val cs = MaterialTheme.colorScheme

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = cs.surfaceVariant),
    ) {
        Column(Modifier.padding(16.dp)) {
            // Title & category row
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) on the title lets the category badge keep its natural width, while
                // the title wraps and ellipsizes after two lines.
                Text(
                    suggestion.title,
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
                    color = cs.onSurface,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                Spacer(Modifier.width(8.dp))
                CategoryBadge(category = suggestion.category)
            }

            Spacer(Modifier.height(8.dp))

            // Description
            Text(
                suggestion.description,
                style = MaterialTheme.typography.bodyMedium,
                color = cs.onSurfaceVariant,
                maxLines = 4,
                overflow = TextOverflow.Ellipsis,
            )

            // Author & date
            if (suggestion.authorName != null || suggestion.createdAt != null) {
                // The spacer and row appear only when at least one of author or date exists, so a
                // card with neither has no gap.
                Spacer(Modifier.height(8.dp))
                Row {
                    if (suggestion.authorName != null) {
                        Text(
                            suggestion.authorName,
                            style = MaterialTheme.typography.labelSmall,
                            color = cs.onSurfaceVariant,
                        )
                    }
                    if (suggestion.createdAt != null) {
                        // Separator only when an author name precedes the date
                        if (suggestion.authorName != null) {
                            // A middle dot separates author and date, e.g. "Ana · " followed by
                            // the date.
                            Text(" \u00b7 ", style = MaterialTheme.typography.labelSmall, color = cs.onSurfaceVariant)
                        }
                        // take(10) keeps at most the first ten characters. For an ISO-8601
                        // timestamp that is the yyyy-MM-dd part, and a shorter string is shown
                        // whole.
                        Text(
                            suggestion.createdAt.take(10),
                            style = MaterialTheme.typography.labelSmall,
                            color = cs.onSurfaceVariant,
                        )
                    }
                }
            }

            // Each vote button toggles. When myVote already equals that button's direction, the
            // tap calls onRemoveVote; otherwise it casts that vote. Tapping down while myVote is
            // "up" sends one down vote without removing the up vote first. A myVote of null or any
            // other string highlights neither button.
            Spacer(Modifier.height(12.dp))

            // Vote row + status
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // Up button
                IconButton(
                    onClick = { if (suggestion.myVote == "up") onRemoveVote() else onVoteUp() },
                    modifier = Modifier.size(36.dp),
                ) {
                    // The up icon and count turn primary only when myVote is "up"; the down side
                    // below uses the error color for "down".
                    Icon(
                        SuggestionVoteUpIcon, contentDescription = "Upvote",
                        tint = if (suggestion.myVote == "up") cs.primary else cs.onSurfaceVariant,
                        modifier = Modifier.size(18.dp),
                    )
                }
                // The counts are shown as the DTO holds them. Nothing here updates them
                // optimistically, so they change only when the view model publishes a new list.
                Text(
                    "${suggestion.votesUp}",
                    style = MaterialTheme.typography.labelLarge,
                    color = if (suggestion.myVote == "up") cs.primary else cs.onSurfaceVariant,
                )

                Spacer(Modifier.width(12.dp))

                // Down button
                IconButton(
                    onClick = { if (suggestion.myVote == "down") onRemoveVote() else onVoteDown() },
                    modifier = Modifier.size(36.dp),
                ) {
                    Icon(
                        SuggestionVoteDownIcon, contentDescription = "Downvote",
                        tint = if (suggestion.myVote == "down") cs.error else cs.onSurfaceVariant,
                        modifier = Modifier.size(18.dp),
                    )
                }
                Text(
                    "${suggestion.votesDown}",
                    style = MaterialTheme.typography.labelLarge,
                    color = if (suggestion.myVote == "down") cs.error else cs.onSurfaceVariant,
                )

                // The weighted spacer pushes the status badge to the far right of the vote row.
                Spacer(Modifier.weight(1f))

                // Status badge
                if (suggestion.status != "open") {
                    // Only the four known statuses get their own colors; any other status falls
                    // back to the outline color. The text always uses onPrimary whatever the
                    // background.
                    Surface(
                        shape = RoundedCornerShape(8.dp),
                        color = when (suggestion.status) {
                            "planned" -> cs.tertiary
                            "done" -> cs.primary
                            "rejected" -> cs.error
                            else -> cs.outline
                        },
                    ) {
                        // Because "open" is filtered out above, statusLabel's "open" branch is
                        // never reached from here. Unknown statuses show their raw string.
                        Text(
                            statusLabel(suggestion.status),
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                            color = cs.onPrimary,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws the category as a small pill on secondaryContainer. The label is taken from
 * SuggestionCategory when one matches.
 */
@Composable
private fun CategoryBadge(category: String) {
    val cs = MaterialTheme.colorScheme
    // The badge finds the SuggestionCategory whose apiValue equals the raw string and shows its
    // label. A string that matches no entry, for example one the app does not know yet, is shown
    // unchanged.
    val label = SuggestionCategory.entries.firstOrNull { it.apiValue == category }?.label ?: category
    Surface(
        shape = RoundedCornerShape(8.dp),
        color = cs.secondaryContainer,
    ) {
        Text(
            label,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
            color = cs.onSecondaryContainer,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/**
 * Maps a status string to its display label; an unmatched status is returned as it came in.
 */
private fun statusLabel(status: String): String = when (status) {
    "open" -> "Aberta"
    "planned" -> "Planeada"
    "done" -> "Concluida"
    "rejected" -> "Rejeitada"
    else -> status
}

// ════════════════════════════════════════════════════════════════════════
//  Create Suggestion Dialog
// ════════════════════════════════════════════════════════════════════════

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CreateSuggestionDialog(
    submitting: Boolean,
    submitError: String?,
    onDismiss: () -> Unit,
    onSubmit: (title: String, description: String, category: SuggestionCategory) -> Unit,
) {
    // These fields live in remember inside the dialog, so they reset each time the dialog leaves
    // composition and opens again. The category starts at FEATURE.
    var title by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    var category by remember { mutableStateOf(SuggestionCategory.FEATURE) }
    var expanded by remember { mutableStateOf(false) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Nova sugestao") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(
                    "Descreva a sua ideia para melhorar o Melletia.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )

                OutlinedTextField(
                    value = title,
                    onValueChange = { title = it },
                    label = { Text("Titulo") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                )

                OutlinedTextField(
                    value = description,
                    onValueChange = { description = it },
                    label = { Text("Descricao") },
                    minLines = 3,
                    maxLines = 6,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                )

                ExposedDropdownMenuBox(
                    expanded = expanded,
                    onExpandedChange = { expanded = it },
                ) {
                    // The field is read-only and shows only the chosen label. The
                    // PrimaryNotEditable anchor makes a tap on it toggle the menu rather than open
                    // a keyboard.
                    OutlinedTextField(
                        value = category.label,
                        onValueChange = {},
                        readOnly = true,
                        label = { Text("Categoria") },
                        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .menuAnchor(MenuAnchorType.PrimaryNotEditable),
                        shape = RoundedCornerShape(12.dp),
                    )
                    // Dismissing the menu, by tapping outside it, only collapses it and leaves the
                    // category unchanged.
                    ExposedDropdownMenu(
                        expanded = expanded,
                        onDismissRequest = { expanded = false },
                    ) {
                        // Picking an item sets the category and collapses the menu in the same
                        // click.
                        SuggestionCategory.entries.forEach { cat ->
                            DropdownMenuItem(
                                text = { Text(cat.label) },
                                onClick = { category = cat; expanded = false },
                                colors = MenuDefaults.itemColors(),
                            )
                        }
                    }
                }

                // The elvis keeps a String for Text while the exit animation runs after
                // submitError becomes null.
                AnimatedVisibility(visible = submitError != null) {
                    Text(submitError ?: "", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = { onSubmit(title.trim(), description.trim(), category) },
                enabled = title.trim().isNotEmpty() && description.trim().isNotEmpty() && !submitting,
            ) {
                // The confirm button is enabled only when the trimmed title and description are
                // both non-empty and no submit is in flight. This blocks a second tap during a
                // request; a title of "   " keeps the button disabled. The submitted values are
                // trimmed too, so " Tema escuro " is sent as "Tema escuro". While submitting, a
                // spinner replaces the label.
                if (submitting) {
                    CircularProgressIndicator(strokeWidth = 2.dp, modifier = Modifier.size(18.dp))
                } else {
                    Text("Submeter")
                }
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancelar") }
        },
    )
}

/**
 * These top-level aliases let SuggestionCard refer to the thumb icons without repeating the
 * Icons.Filled paths.
 */
private val SuggestionVoteUpIcon = Icons.Filled.ThumbUp
private val SuggestionVoteDownIcon = Icons.Filled.ThumbDown
