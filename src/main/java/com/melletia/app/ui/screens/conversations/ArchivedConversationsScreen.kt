/*
 * Shows the archived conversations from ConversationsViewModel and lets the user open one or
 * unarchive it by swiping. The screen collects the view model's archivedConversations state and
 * shows a spinner, an empty or error view, or a lazy list. Each list item passes through
 * SwipeToUnarchiveRow, which owns the swipe state and calls unarchiveConversation with the
 * conversation id. It then draws ArchivedConversationRow, which renders the avatar, text and
 * unread badge and forwards taps to onOpenConversation with the id and title.
 */
package com.melletia.app.ui.screens.conversations

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.Unarchive
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.melletia.app.domain.model.Conversation
import com.melletia.app.ui.components.MelletiaAvatar
import com.melletia.app.ui.components.EmptyStateView
import com.melletia.app.ui.viewmodel.ConversationsViewModel
import com.melletia.app.ui.viewmodel.ListUiState

/**
 * Screen listing the archived conversations.
 *
 * A back arrow leaves the screen. Each row is wrapped in a
 * `SwipeToDismissBox` with an "Unarchive" action that fires immediately on
 * swipe, without a confirmation dialog.
 */
@Composable
fun ArchivedConversationsScreen(
    modifier: Modifier = Modifier,
    onBack: () -> Unit = {},
    onOpenConversation: (String, String) -> Unit = { _, _ -> },
    viewModel: ConversationsViewModel = hiltViewModel()
) {
    // Collection pauses while the lifecycle is below STARTED, so the list only updates while the
    // screen is visible.
    val archivedState by viewModel.archivedConversations.collectAsStateWithLifecycle()
    val cs = MaterialTheme.colorScheme

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(cs.background)
    ) {
        // Top bar with back button and title.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 8.dp, end = 24.dp, top = 16.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The test tag lets UI tests find and press the back control without relying on the
            // localized description.
            IconButton(
                onClick = onBack,
                modifier = Modifier.testTag("archived_back_button")
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Voltar",
                    tint = cs.onBackground
                )
            }
            Text(
                text = "Conversas arquivadas",
                style = MaterialTheme.typography.titleLarge,
                color = cs.onBackground
            )
        }

        // Binding the state to s lets the Success and Error branches smart-cast and read items and
        // message.
        when (val s = archivedState) {
            ListUiState.Loading -> {
                // Filling the space left under the top bar keeps the spinner centred in the
                // content area rather than the whole screen.
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(color = cs.primary)
                }
            }

            is ListUiState.Success -> {
                // A successful load with zero conversations gets its own tagged empty view instead
                // of an empty list.
                if (s.items.isEmpty()) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .testTag("archived_empty_state")
                    ) {
                        EmptyStateView(
                            icon = Icons.AutoMirrored.Filled.Chat,
                            title = "Nenhuma conversa arquivada",
                            subtitle = "As conversas que arquivares aparecem aqui."
                        )
                    }
                } else {
                    // Rows are 2dp apart, and the 8dp vertical content padding keeps the first and
                    // last rows clear of the list edges.
                    LazyColumn(
                        contentPadding = PaddingValues(vertical = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(2.dp)
                    ) {
                        // Keying by id ties each row's remembered swipe state to its conversation
                        // rather than to its position, so removing one row does not hand its
                        // swiped state to the next. Compose's lazy lists reject duplicate keys, so
                        // ids must be unique within the list.
                        items(
                            items = s.items,
                            key = { it.id }
                        ) { conversation ->
                            SwipeToUnarchiveRow(
                                conversation = conversation,
                                onClick = {
                                    onOpenConversation(conversation.id, conversation.title)
                                },
                                onUnarchive = { viewModel.unarchiveConversation(conversation.id) }
                            )
                        }
                    }
                }
            }

            is ListUiState.Error -> {
                // The error text from the state goes straight into the subtitle, and this branch
                // offers no retry action.
                EmptyStateView(
                    icon = Icons.AutoMirrored.Filled.Chat,
                    title = "Erro",
                    subtitle = s.message
                )
            }
        }
    }
}

/**
 * Single archived chat row, wrapped in a `SwipeToDismissBox` that fires the
 * unarchive action immediately when the swipe gesture completes.
 */
@Composable
private fun SwipeToUnarchiveRow(
    conversation: Conversation,
    onClick: () -> Unit,
    onUnarchive: () -> Unit
) {
    val cs = MaterialTheme.colorScheme

    // Fires the callback once the value flips to a non-Settled state
    // (i.e. the row was fully swiped away from the resting position).
    val dismissState = rememberSwipeToDismissBoxState()
    // The effect restarts each time currentValue changes. On first composition the value is
    // Settled, so nothing fires until a swipe passes the threshold and the row settles in a
    // dismissed position.
    LaunchedEffect(dismissState.currentValue) {
        if (dismissState.currentValue != SwipeToDismissBoxValue.Settled) {
            onUnarchive()
        }
    }

    // targetValue changes while the finger is still dragging past the threshold, so the background
    // tints before release and fades back to surface if the swipe is abandoned.
    val bgColor by animateColorAsState(
        targetValue = when (dismissState.targetValue) {
            // Both directions share one colour, although only start-to-end can be reached by
            // gesture because end-to-start is disabled below.
            SwipeToDismissBoxValue.StartToEnd, SwipeToDismissBoxValue.EndToStart -> {
                cs.tertiary.copy(alpha = 0.25f)
            }
            else -> cs.surface
        },
        label = "swipeBg"
    )

    // With end-to-start disabled, the only swipe is toward the end edge, which uncovers the start
    // side where the icon is aligned.
    SwipeToDismissBox(
        state = dismissState,
        backgroundContent = {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(bgColor)
                    .padding(horizontal = 24.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                Icon(
                    imageVector = Icons.Filled.Unarchive,
                    contentDescription = "Desarquivar",
                    tint = cs.tertiary
                )
            }
        },
        enableDismissFromEndToStart = false,
        content = {
            ArchivedConversationRow(conversation = conversation, onClick = onClick)
        }
    )
}

/**
 * The visible row: avatar, title, subtitle and an unread badge when there
 * are unread messages.
 */
@Composable
private fun ArchivedConversationRow(
    conversation: Conversation,
    onClick: () -> Unit
) {
    val cs = MaterialTheme.colorScheme
    // The background is applied before clickable so the ripple draws over it, and it is opaque so
    // the swipe background stays hidden while settled. Padding comes after clickable, so the whole
    // padded area responds to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .testTag(ArchivedConversationsTestTags.rowTag(conversation.id))
            .background(cs.background)
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The avatar gets the conversation title as its label.
        MelletiaAvatar(label = conversation.title, size = 52.dp)
        Spacer(Modifier.size(14.dp))
        // The weight takes whatever width is left after the avatar and the optional badge, so long
        // titles ellipsize instead of pushing the badge off screen.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = conversation.title,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
                color = cs.onBackground
            )
            Spacer(Modifier.height(2.dp))
            // A null subtitle falls back to the fixed encrypted-conversation text, so the second
            // line is never blank.
            Text(
                text = conversation.subtitle ?: "Conversa cifrada",
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodySmall,
                color = cs.onSurfaceVariant
            )
        }
        // The badge appears only for a positive count; zero or negative values hide both the badge
        // and its spacer.
        if (conversation.unreadCount > 0) {
            Spacer(Modifier.size(10.dp))
            Box(
                modifier = Modifier
                    .clip(CircleShape)
                    .background(cs.primary)
                    .padding(horizontal = 10.dp, vertical = 4.dp)
            ) {
                // The count is shown in full with no cap, so 125 unread messages renders as "125"
                // and widens the pill.
                Text(
                    text = conversation.unreadCount.toString(),
                    color = cs.onPrimary,
                    style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
                )
            }
        }
    }
}
