package com.melletia.app.ui.screens.chat

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.melletia.app.R
import com.melletia.app.domain.model.Message
import com.melletia.app.ui.viewmodel.ChatViewModel
import kotlin.Pair

/** Opens the emoji picker targeting [target]'s message. */
private fun openEmojiPicker(
    target: Message,
    emojiReactionTarget: MutableState<Message?>,
    showEmojiPicker: MutableState<Boolean>
) {
    // The target is set before the picker opens, so a pick is routed as a reaction.
    emojiReactionTarget.value = target
    showEmojiPicker.value = true
}

/** Performs the confirmed edit of [target]'s content. */
private fun onEditConfirmed(viewModel: ChatViewModel, target: Message, newContent: String) {
    viewModel.editMessage(target.id, newContent)
}

/** Confirms the forward picker: in selection mode the selected messages go to [ids],
 *  otherwise the single forward target does. */
private fun onForwardConfirmed(
    viewModel: ChatViewModel,
    selectionMode: State<Boolean>,
    ids: List<String>
) {
    if (selectionMode.value) {
        viewModel.confirmForwardSelection(ids)
    } else {
        viewModel.confirmForward(ids)
    }
}

/** Routes a picked emoji: a reaction toggle when it targets a message, an insert into the draft
 *  otherwise. */
private fun onEmojiPicked(
    viewModel: ChatViewModel,
    emojiReactionTarget: MutableState<Message?>,
    draft: MutableState<String>,
    emoji: String
) {
    val target = emojiReactionTarget.value
    if (target != null) {
        viewModel.toggleReaction(target, emoji)
        // Clearing the target makes the next picked emoji go into the draft instead of reacting
        // again.
        emojiReactionTarget.value = null
    } else {
        draft.value = draft.value + emoji
    }
}

/** Sends confirmed staged media with its view limit. */
private fun onMediaSendConfirmed(
    viewModel: ChatViewModel,
    uri: Uri,
    type: String,
    pendingMedia: MutableState<Pair<Uri, String>?>,
    viewLimit: Int?
) {
    // The staged item is cleared first; uri and type arrive as arguments, so the send does not
    // read this state.
    pendingMedia.value = null
    viewModel.sendMedia(uri, type, viewLimit)
}

/**
 * Formats the elapsed gap between [lastSeenEpochMs] and now, using the largest whole unit
 * (minutes, hours or days). Every phrase comes from string resources.
 */
@Composable
private fun formatLastSeen(lastSeenEpochMs: Long): String {
    val nowMs = System.currentTimeMillis()
    // A last-seen time ahead of the local clock would give a negative gap; clamping to zero makes
    // it read as recent.
    val delta = (nowMs - lastSeenEpochMs).coerceAtLeast(0L)
    val minutes = delta / 60_000L
    val hours = delta / 3_600_000L
    val days = delta / 86_400_000L
    // Each unit is checked only after the smaller one overflows, so 5,400,000 ms (90 minutes)
    // yields 1 hour, never 90 minutes.
    return when {
        minutes < 1L -> stringResource(R.string.chat_presence_last_seen_recent)
        minutes < 60L -> stringResource(R.string.chat_presence_last_seen_minutes, minutes.toInt())
        hours < 24L -> stringResource(R.string.chat_presence_last_seen_hours, hours.toInt())
        else -> stringResource(R.string.chat_presence_last_seen_days, days.toInt())
    }
}
