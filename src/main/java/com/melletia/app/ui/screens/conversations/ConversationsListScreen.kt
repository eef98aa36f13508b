/*
 * Renders the conversation inbox by collecting six view-model flows and choosing one of two
 * bodies: search hits when the query has non-whitespace text, otherwise the list state (loading,
 * error, empty or populated). User actions go out two ways. Search edits, clearing and archiving
 * call ConversationsViewModel directly, while opening a conversation, the archive view or a new
 * conversation is handed to the caller's lambdas. Per-row menu visibility and the search field's
 * focus gate live in remember blocks inside the private composables, not in the view model. Test
 * tags on the FAB, search field, archived row, conversation rows and search hits give UI tests
 * stable handles.
 */
package com.melletia.app.ui.screens.conversations

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.melletia.app.domain.model.Conversation
import com.melletia.app.domain.model.MessageSearchResult
import com.melletia.app.ui.components.MelletiaAvatar
import com.melletia.app.ui.components.EmptyStateView
import com.melletia.app.ui.viewmodel.ConversationsViewModel
import com.melletia.app.ui.viewmodel.ListUiState

/**
 * ConversationsListScreen — header “Conversas” + sub-heading count + WhatsApp-style
 * search field + LazyColumn + FAB. When the search query is **blank** the screen shows
 * the conversation list. When the query **has content**, the body is swapped for
 * [SearchResultItem]s from [ConversationsViewModel.searchResults].
 *
 * **Archived mailbox row** — when the user has at least one archived conversation
 * (count from [ConversationsViewModel.archivedCount]), a "Arquivadas (N)" row
 * appears just above the normal list. The row is hidden when:
 *
 *   - The list is empty (empty state already communicates the empty world).
 *   - There are no archived conversations (the row would be a constant nag).
 *   - The search field has content.
 *
 * Long-press on a row surfaces a DropdownMenu with the "Arquivar conversa" entry.
 */
@Composable
fun ConversationsListScreen(
    modifier: Modifier = Modifier,
    onOpenConversation: (conversationId: String, recipientName: String) -> Unit = { _, _ -> },
    onNewConversation: () -> Unit = {},
    onOpenArchived: () -> Unit = {},
    viewModel: ConversationsViewModel = hiltViewModel(),
) {
    // Each collectAsStateWithLifecycle call collects only while the lifecycle is at least STARTED,
    // and triggers recomposition whenever its flow emits a new value.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val searchQuery by viewModel.searchQuery.collectAsStateWithLifecycle()
    val searchResults by viewModel.searchResults.collectAsStateWithLifecycle()
    val searchInFlight by viewModel.searchInFlight.collectAsStateWithLifecycle()
    val archivedCount by viewModel.archivedCount.collectAsStateWithLifecycle()
    // drafts is looked up by conversation id for each row; a missing key yields null, which the
    // row treats as no draft.
    val drafts by viewModel.drafts.collectAsStateWithLifecycle()
    // The color scheme is read from the theme once here and reused for the backgrounds and text
    // colors of this composable.
    val cs = MaterialTheme.colorScheme

    // The outer Box lets the FAB overlay the column: it is declared after the Column, so it draws
    // on top and stays at the bottom-end corner however the list scrolls.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(cs.background),
    ) {
        Column(modifier = Modifier.fillMaxSize().background(cs.background)) {
            // HEADER
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 24.dp, end = 24.dp, top = 24.dp, bottom = 12.dp),
            ) {
                Text(
                    text = "Conversas",
                    style = MaterialTheme.typography.displaySmall,
                    color = cs.onBackground,
                )
                // The subtitle follows the list state even while a search is active, so it counts
                // loaded conversations, not search hits. Example: a Success with 3 items gives "3
                // activas", with 1 item the singular "1 activa", and with 0 items "Sem conversas
                // ainda".
                val subtitle = when (val s = uiState) {
                    is ListUiState.Success -> when (s.items.size) {
                        0 -> "Sem conversas ainda"
                        1 -> "1 activa"
                        else -> "${s.items.size} activas"
                    }
                    // Error shows the fixed label "Offline" here whatever its message is; only the
                    // body displays the message.
                    ListUiState.Loading -> "A carregar…"
                    is ListUiState.Error -> "Offline"
                }
                Text(
                    text = subtitle,
                    style = MaterialTheme.typography.bodyMedium,
                    color = cs.onSurfaceVariant,
                )
            }

            // SEARCH FIELD
            SearchBar(
                value = searchQuery,
                onValueChange = viewModel::onSearchQueryChange,
                onClear = viewModel::clearSearch,
            )

            // BODY — swaps on query non-blank.
            if (searchQuery.isNotBlank()) {
                // The body uses isNotBlank, so a query of only spaces keeps the conversation list
                // on screen, even though SearchBar (which checks isEmpty) already hides its
                // placeholder and shows the clear button. A null conversationTitle falls back to
                // "Conversa" before navigating, the same label SearchResultItem shows for that
                // hit.
                SearchResultsList(
                    results = searchResults,
                    inFlight = searchInFlight,
                    onOpen = { result ->
                        onOpenConversation(
                            result.conversationId,
                            result.conversationTitle ?: "Conversa",
                        )
                    },
                )
            } else {
                // With a blank query the body is chosen from the list state alone; searchResults
                // and searchInFlight are ignored.
                when (val s = uiState) {
                    is ListUiState.Loading -> LoadingBox()
                    is ListUiState.Error -> {
                        // Error reuses the empty-state view, with the error's message as the
                        // subtitle.
                        EmptyStateView(
                            icon = Icons.AutoMirrored.Filled.Chat,
                            title = "Falha ao carregar",
                            subtitle = s.message,
                        )
                    }
                    is ListUiState.Success -> {
                        // An empty Success shows an onboarding message instead of the list, so the
                        // archived row stays hidden even when archivedCount is above zero.
                        if (s.items.isEmpty()) {
                            EmptyStateView(
                                icon = Icons.AutoMirrored.Filled.Chat,
                                title = "Sem conversas",
                                subtitle = "Adiciona um contacto e inicia uma conversa cifrada ponta-a-ponta.",
                            )
                        } else {
                            // Keys passed to item and items must be unique across the whole
                            // LazyColumn. Keying rows by id also keeps each row's remembered menu
                            // state attached to its conversation when the list reorders.
                            LazyColumn(
                                contentPadding = PaddingValues(vertical = 8.dp),
                                verticalArrangement = Arrangement.spacedBy(2.dp),
                            ) {
                                // Archived mailbox row. Only render when
                                // there's at least one archived conversation. The
                                // row uses its own key (`__archived_header__`) so
                                // it sits ABOVE the normal list without sharing a
                                // key space with real conversations.
                                if (archivedCount > 0) {
                                    item(key = "__archived_header__") {
                                        // A tap forwards straight to onOpenArchived; the view
                                        // model is not involved.
                                        ArchivedHeader(
                                            count = archivedCount,
                                            onClick = onOpenArchived,
                                        )
                                    }
                                }
                                // Example: with archivedCount 2 and three conversations, the
                                // column holds four items, "Arquivadas (2)" followed by the three
                                // rows in s.items order. Archiving sends only the id to the view
                                // model; nothing here removes the row locally, so it leaves only
                                // when uiState emits a list without it.
                                items(s.items, key = { it.id }) { conversation ->
                                    ConversationRowWithMenu(
                                        conversation = conversation,
                                        draftText = drafts[conversation.id],
                                        onClick = {
                                            onOpenConversation(conversation.id, conversation.title)
                                        },
                                        onArchive = { viewModel.archiveConversation(conversation.id) },
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }

        // The FAB is shown in both list and search modes, whatever the list state.
        FloatingActionButton(
            onClick = onNewConversation,
            containerColor = cs.primary,
            contentColor = cs.onPrimary,
            elevation = FloatingActionButtonDefaults.elevation(defaultElevation = 6.dp),
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(end = 20.dp, bottom = 20.dp)
                .testTag("conversations_new_fab"),
        ) {
            Icon(imageVector = Icons.Filled.Edit, contentDescription = "Nova conversa")
        }
    }
}

/**
 * Full-size centered spinner for the list's loading state; unlike the search spinner, it fills all
 * the space left below the search bar.
 */
@Composable
private fun LoadingBox() {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
    }
}

/**
 * Archived-mailbox entry row, rendered as the first item of the conversation list.
 * Shows an archive icon and the number of archived conversations; tapping it
 * invokes [onClick].
 */
@Composable
private fun ArchivedHeader(count: Int, onClick: () -> Unit) {
    val cs = MaterialTheme.colorScheme
    // clickable comes before padding in the chain, so the touch target covers the padded area of
    // the whole row, not just the icon and text.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("conversations_archived_header")
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // contentDescription is null because the adjacent text already describes the row.
        Icon(
            imageVector = Icons.Filled.Archive,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = cs.onSurfaceVariant,
        )
        Spacer(Modifier.size(14.dp))
        // count is shown as given; the caller builds this row only when the count is above zero.
        Text(
            text = "Arquivadas ($count)",
            style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Medium),
            color = cs.onSurfaceVariant,
        )
    }
}

/**
 * A conversation row with a long-press DropdownMenu offering "Arquivar conversa".
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun ConversationRowWithMenu(
    conversation: Conversation,
    draftText: String? = null,
    onClick: () -> Unit,
    onArchive: () -> Unit,
) {
    // Menu visibility is kept per row across recompositions. It starts closed, a long press opens
    // it, and either a dismiss or choosing the archive entry closes it.
    var menuExpanded by remember { mutableStateOf(false) }
    val cs = MaterialTheme.colorScheme
    // The Box wraps both the row and its DropdownMenu, so the menu anchors to this row's bounds.
    Box {
        // combinedClickable separates a tap, which opens the conversation, from a long press,
        // which only opens the menu. It requires the ExperimentalFoundationApi opt-in on this
        // function.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .testTag(ConversationsListTestTags.rowTag(conversation.id))
                .combinedClickable(
                    onClick = onClick,
                    onLongClick = { menuExpanded = true },
                )
                .padding(horizontal = 20.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // The conversation title doubles as the avatar label.
            MelletiaAvatar(label = conversation.title, size = 52.dp)
            Spacer(Modifier.size(14.dp))
            // weight(1f) gives the text column the width left after the avatar and the optional
            // badge, so a long title ellipsizes instead of pushing the badge off screen.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = conversation.title,
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
                    color = cs.onBackground,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(2.dp))
                // Show italic draft preview when the user left unsent text in the composer.
                if (!draftText.isNullOrBlank()) {
                    // The preview is built from two italic spans: a primary-colored "Rascunho: "
                    // prefix, then the draft text in the Text's onSurfaceVariant color. Because
                    // the check is isNullOrBlank, a draft of only spaces falls through to the
                    // normal subtitle.
                    Text(
                        text = buildAnnotatedString {
                            withStyle(SpanStyle(color = cs.primary, fontStyle = FontStyle.Italic)) {
                                append("Rascunho: ")
                            }
                            withStyle(SpanStyle(fontStyle = FontStyle.Italic)) {
                                append(draftText)
                            }
                        },
                        style = MaterialTheme.typography.bodySmall,
                        color = cs.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                } else {
                    // Without a draft the row shows the conversation's subtitle, or "Conversa
                    // cifrada" when the subtitle is null.
                    Text(
                        text = conversation.subtitle ?: "Conversa cifrada",
                        style = MaterialTheme.typography.bodySmall,
                        color = cs.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // The badge appears only for a positive unreadCount; zero or negative values render
            // nothing. Example: unreadCount 12 gives a circular primary-colored pill reading "12".
            if (conversation.unreadCount > 0) {
                Spacer(Modifier.size(10.dp))
                Box(
                    modifier = Modifier
                        .testTag(ConversationsListTestTags.unreadBadgeTag(conversation.id))
                        .clip(CircleShape)
                        .background(cs.primary)
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                ) {
                    Text(
                        text = conversation.unreadCount.toString(),
                        color = cs.onPrimary,
                        style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold),
                    )
                }
            }
        }

        // Long-press dropdown menu.
        DropdownMenu(
            expanded = menuExpanded,
            onDismissRequest = { menuExpanded = false },
        ) {
            // Archive is the menu's only entry. Its click closes the menu before calling
            // onArchive, so the menu is already dismissed by the time the row may leave the list.
            DropdownMenuItem(
                text = {
                    Text(
                        text = "Arquivar conversa",
                        style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium),
                    )
                },
                leadingIcon = {
                    Icon(
                        imageVector = Icons.Filled.Archive,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                    )
                },
                onClick = {
                    menuExpanded = false
                    onArchive()
                },
            )
        }
    }
}

/**
 * WhatsApp-style search field. Rounded pill background (`surfaceVariant`),
 * magnifying-glass leading icon, clear-X trailing icon when non-empty.
 * The input only becomes focusable after the field has been tapped.
 */
@Composable
private fun SearchBar(
    value: String,
    onValueChange: (String) -> Unit,
    onClear: () -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    // activated gates focus. It starts false, so the text field cannot take focus until the pill's
    // click handler sets it to true.
    var activated by remember { mutableStateOf(false) }
    // Taken from the composition so the clear button can drop focus from the field while it resets
    // activation.
    val focusManager = LocalFocusManager.current
    // Padding is applied twice. The outer padding spaces the pill from the screen edges, clip and
    // background then give it its rounded shape, clickable covers the pill, and the inner padding
    // sets the inset of the icon and text.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 8.dp)
            .clip(RoundedCornerShape(24.dp))
            .background(cs.surfaceVariant)
            .testTag("conversations_search_field")
            .clickable { activated = true }
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Filled.Search,
            contentDescription = null,
            tint = cs.onSurfaceVariant,
        )
        Spacer(Modifier.size(10.dp))
        Box(modifier = Modifier.weight(1f)) {
            // BasicTextField has no placeholder of its own, so one is drawn beneath it in the same
            // Box. It disappears as soon as value holds any character, spaces included.
            if (value.isEmpty()) {
                Text(
                    text = "Pesquisar mensagens…",
                    style = MaterialTheme.typography.bodyLarge,
                    color = cs.onSurfaceVariant,
                )
            }
            // focusProperties reads activated on every recomposition, so the field becomes
            // focusable right after the pill's click flips it to true.
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("conversations_search_input")
                    .focusProperties { canFocus = activated },
                textStyle = androidx.compose.ui.text.TextStyle(color = cs.onBackground),
                cursorBrush = SolidColor(cs.primary),
            )
        }
        // Clear is offered for any non-empty value. Its handler clears the query through the view
        // model, resets activation and clears focus, so typing again requires tapping the pill
        // first.
        if (value.isNotEmpty()) {
            IconButton(onClick = {
                onClear()
                activated = false
                focusManager.clearFocus()
            }) {
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = "Limpar pesquisa",
                    tint = cs.onSurfaceVariant,
                )
            }
        }
    }
}

/**
 * Picks the search body by early return: a spinner while a search runs and nothing is yet
 * available to show, an empty-state message once no search is running and there are no hits,
 * otherwise the list of hits.
 */
@Composable
private fun SearchResultsList(
    results: List<MessageSearchResult>,
    inFlight: Boolean,
    onOpen: (MessageSearchResult) -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    // When inFlight is true but earlier results exist, those results stay visible instead of the
    // spinner.
    if (inFlight && results.isEmpty()) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator(color = cs.primary)
        }
        return
    }
    // Reached only when no search is running, so an empty list here means the search finished with
    // no hits.
    if (results.isEmpty()) {
        EmptyStateView(
            icon = Icons.AutoMirrored.Filled.Chat,
            title = "Sem resultados",
            subtitle = "Nenhuma mensagem corresponde a esse termo.",
        )
        return
    }
    LazyColumn(
        contentPadding = PaddingValues(vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // Hits are keyed by message id, so each message may appear only once in results. Two hits
        // from the same conversation are allowed as long as their message ids differ.
        items(results, key = { it.message.id }) { result ->
            SearchResultItem(
                result = result,
                cs = cs,
                onOpen = onOpen,
            )
        }
    }
}

/** One search hit: the conversation's title over the matching message text. */
@Composable
private fun SearchResultItem(
    result: MessageSearchResult,
    cs: ColorScheme,
    onOpen: (MessageSearchResult) -> Unit,
) {
    // The whole column is the tap target and hands back the full result, leaving the caller to
    // take the conversation id and title from it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onOpen(result) }
            .testTag("conversations_search_result_${result.message.id}")
            .padding(horizontal = 20.dp, vertical = 10.dp),
    ) {
        Text(
            text = result.conversationTitle ?: "Conversa",
            style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.SemiBold),
            color = cs.onBackground,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The message's displayContent gets up to two lines, one more than a conversation row's
        // subtitle, and is ellipsized beyond that.
        Text(
            text = result.message.displayContent,
            style = MaterialTheme.typography.bodyMedium,
            color = cs.onSurfaceVariant,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
