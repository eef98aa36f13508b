/*
 * Shows a modal bottom sheet where the user picks an emoji, either by typing a search query or by
 * browsing category tabs. It keeps a most-recent-first list of picked emojis in a Preferences
 * DataStore so the list survives app restarts. The sheet reads that list through recentEmojisFlow
 * and writes to it through addRecentEmoji whenever selectEmoji runs, so both sides share one
 * stored comma-joined string. A non-blank query replaces the tabs with a single result grid;
 * otherwise the selected tab index picks the category grid, with the recents grid shown above it
 * only on the first tab. Every grid sends taps back through selectEmoji, which records the emoji,
 * reports it and closes the sheet.
 */
package com.melletia.app.ui.chat.emoji

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

// ═══════════════════════════════════════════════════════════════════════════
// RECENTES — DataStore simples para persistência entre sessões
// ═══════════════════════════════════════════════════════════════════════════

private const val MAX_RECENTS = 20
/**
 * Recents are stored as one string joined with this separator; reading splits on it and drops
 * blank pieces, so an empty stored string yields an empty list.
 */
private const val SEPARATOR   = ","

/**
 * The delegated property gives one DataStore for this file name, shared by the reader and the
 * writer below.
 */
private val Context.recentEmojisDataStore: DataStore<Preferences>
        by preferencesDataStore(name = "melletia_recent_emojis")

private val KEY_RECENT_EMOJIS = stringPreferencesKey("recent_emojis")

/**
 * Maps each emitted Preferences snapshot to the stored list, so collectors see a new list after
 * every addRecentEmoji edit; a missing key gives an empty list.
 */
fun recentEmojisFlow(context: Context): Flow<List<String>> =
    context.recentEmojisDataStore.data.map { prefs ->
        prefs[KEY_RECENT_EMOJIS]?.split(SEPARATOR)?.filter { it.isNotBlank() } ?: emptyList()
    }

/**
 * Moves the chosen emoji to the front, removing any earlier copy so there are no duplicates, then
 * cuts the list to MAX_RECENTS. For stored "A,B,C" and emoji B the result is "B,A,C"; with 20
 * entries stored, a new emoji pushes out the last one.
 */
suspend fun addRecentEmoji(context: Context, emoji: String) {
    // Reading and writing inside edit makes the update one transaction, so two quick picks do not
    // overwrite each other's changes.
    context.recentEmojisDataStore.edit { prefs ->
        val current = prefs[KEY_RECENT_EMOJIS]?.split(SEPARATOR)?.filter { it.isNotBlank() } ?: emptyList()
        val updated = (listOf(emoji) + current.filter { it != emoji }).take(MAX_RECENTS)
        prefs[KEY_RECENT_EMOJIS] = updated.joinToString(SEPARATOR)
    }
}

// ═══════════════════════════════════════════════════════════════════════════
// PICKER SHEET
// ═══════════════════════════════════════════════════════════════════════════

private val CATEGORY_ICONS = listOf("😀", "👋", "🐶", "🍎", "🚗", "⚽", "⌚", "❤️")

/**
 * Bottom sheet de seleção de emoji com:
 * - Busca por nome
 * - Tabs de categoria + seção Recentes
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EmojiPickerSheet(
    onEmojiSelected: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // skipPartiallyExpanded opens the sheet straight at full height, which suits the fixed 420dp
    // column.
    val sheetState  = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val scope       = rememberCoroutineScope()
    val context     = LocalContext.current
    val cs          = MaterialTheme.colorScheme
    // The search text and tab index survive recomposition but reset each time the sheet enters
    // composition.
    var searchQuery by remember { mutableStateOf("") }
    var selectedTab by remember { mutableIntStateOf(0) }
    // Starts as an empty list until DataStore emits, so the recents section stays hidden on the
    // first frame.
    val recents     by recentEmojisFlow(context).collectAsState(initial = emptyList())

    // Keyed on the query, so the search runs only when the text changes, not on every
    // recomposition; a blank query skips the search entirely.
    val searchResults = remember(searchQuery) {
        if (searchQuery.isBlank()) emptyList()
        else EmojiData.searchEmojis(searchQuery)
    }

    val isSearching = searchQuery.isNotBlank()

    // Persistence is launched in the sheet's coroutine scope without waiting, so the caller gets
    // the emoji and the dismiss call at once.
    fun selectEmoji(emoji: String) {
        scope.launch { addRecentEmoji(context, emoji) }
        onEmojiSelected(emoji)
        onDismiss()
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = cs.surface,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(420.dp),
        ) {
            // ── Campo de busca ────────────────────────────────────────────────
            OutlinedTextField(
                value = searchQuery,
                onValueChange = { searchQuery = it },
                placeholder = { Text("Buscar emoji…") },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = "Buscar") },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 4.dp),
                singleLine = true,
            )

            // Any non-blank query, even one with surrounding spaces, hides the tabs and recents;
            // clearing the field brings back the last selected tab.
            if (isSearching) {
                // ── Resultados de busca ───────────────────────────────────────
                if (searchResults.isEmpty()) {
                    // weight(1f) lets the message take the space left under the search field
                    // inside the fixed-height column.
                    Box(
                        modifier = Modifier.fillMaxWidth().weight(1f),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            "Sem resultados para \"$searchQuery\"",
                            color = cs.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                } else {
                    EmojiGrid(
                        emojis = searchResults,
                        modifier = Modifier.fillMaxWidth().weight(1f),
                        onSelect = ::selectEmoji,
                    )
                }
            } else {
                // ── Tabs de categoria ─────────────────────────────────────────
                ScrollableTabRow(
                    selectedTabIndex = selectedTab,
                    containerColor = cs.surface,
                    contentColor = cs.primary,
                    edgePadding = 8.dp,
                ) {
                    // Creates one tab per category; each label is taken from CATEGORY_ICONS at the
                    // same index, so the two lists are matched by position.
                    EmojiData.EMOJI_CATEGORIES.forEachIndexed { index, _ ->
                        Tab(
                            selected = selectedTab == index,
                            onClick = { selectedTab = index },
                            text = { Text(CATEGORY_ICONS[index]) },
                        )
                    }
                }

                // ── Seção recentes (só na aba 0) ──────────────────────────────
                if (recents.isNotEmpty() && selectedTab == 0) {
                    Text(
                        "Recentes",
                        color = cs.onSurfaceVariant,
                        style = MaterialTheme.typography.labelMedium,
                        modifier = Modifier.padding(start = 16.dp, top = 8.dp, bottom = 4.dp),
                    )
                    // The height is the number of 8-column rows, rounded up and capped at 3, times
                    // 40dp. For example, 10 recents give (10+7)/8 = 2 rows, or 80dp, and 20
                    // recents give 3 rows, or 120dp. The fixed height leaves the rest of the
                    // column for the weighted category grid below.
                    EmojiGrid(
                        emojis = recents,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height((recents.size.let { ((it + 7) / 8).coerceAtMost(3) } * 40).dp),
                        onSelect = ::selectEmoji,
                    )
                    // The category name heading appears only together with the recents block,
                    // where it separates the two grids.
                    Text(
                        EmojiData.EMOJI_CATEGORIES[selectedTab].name,
                        color = cs.onSurfaceVariant,
                        style = MaterialTheme.typography.labelMedium,
                        modifier = Modifier.padding(start = 16.dp, top = 4.dp, bottom = 4.dp),
                    )
                }

                // ── Grade da categoria selecionada ────────────────────────────
                val categoryEmojis = EmojiData.EMOJI_CATEGORIES[selectedTab].emojis
                // Fills whatever remains of the 420dp after the search field, the tabs and any
                // recents block.
                EmojiGrid(
                    emojis   = categoryEmojis,
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    onSelect = ::selectEmoji,
                )
            }
        }
    }
}

/**
 * Lays the given emojis out in 8 fixed columns, each cell a plain Text that passes its emoji to
 * onSelect when tapped; an empty list renders an empty grid.
 */
@Composable
private fun EmojiGrid(
    emojis: List<String>,
    modifier: Modifier = Modifier,
    onSelect: (String) -> Unit,
) {
    LazyVerticalGrid(
        columns = GridCells.Fixed(8),
        modifier = modifier,
        contentPadding = PaddingValues(horizontal = 8.dp),
        horizontalArrangement = Arrangement.Center,
    ) {
        // Each emoji string is both the text shown and the value handed back on tap, so duplicates
        // in the list appear as separate cells with the same result.
        items(emojis) { emoji ->
            Text(
                text = emoji,
                modifier = Modifier.clickable { onSelect(emoji) },
            )
        }
    }
}
