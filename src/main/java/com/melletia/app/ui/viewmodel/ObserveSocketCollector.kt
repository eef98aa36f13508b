/*
 * Turns socket events into chat view model state: typing users, peer presence, pattern alerts,
 * read-on-arrival marking and pinned-message reloads. Each event matches exactly one when branch,
 * and unhandled types fall through to Unit. State is changed by assigning new values to the
 * model's holders, never by mutating the current value in place.
 */
package com.melletia.app.ui.viewmodel

import com.melletia.app.socket.MelletiaSocketEvent
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveSocketCollector(
    private val model: ChatViewModel
) : FlowCollector<MelletiaSocketEvent> {

    override suspend fun emit(event: MelletiaSocketEvent) {
        when {
            event is MelletiaSocketEvent.TypingStatus -> {
                if (event.conversationId == model.conversationId &&
                    event.userId.isNotBlank() &&
                    event.userId != model.meId
                ) {
                    // A copy is edited and then assigned, so the holder gets a new map instance
                    // instead of the same mutated one.
                    val updated = model._typingUsers.value.toMutableMap()
                    if (event.isTyping) {
                        // The label falls back from the event's username to the peer label to the
                        // raw userId, skipping blank ones; for example, username "" and peerLabel
                        // "P" give "P".
                        val label = event.username?.takeIf { it.isNotBlank() }
                            ?: model.peerLabel.takeIf { it.isNotBlank() }
                            ?: event.userId
                        updated[event.userId] = label
                    } else {
                        // If the user was not in the map, removing them leaves it unchanged, so
                        // repeated stop events do no harm.
                        updated.remove(event.userId)
                    }
                    model._typingUsers.value = updated
                }
            }
            event is MelletiaSocketEvent.UserOnline -> {
                // Only the tracked peer's presence is updated; events about other users are
                // ignored.
                if (event.userId == model._peerUserId.value) {
                    model._peerPresence.value = ChatViewModel.PeerPresence(ChatViewModel.PresenceState.ONLINE)
                }
            }
            event is MelletiaSocketEvent.UserOffline -> {
                if (event.userId == model._peerUserId.value) {
                    // The last-seen time comes from the local clock when the event arrives.
                    model._peerPresence.value = ChatViewModel.PeerPresence(ChatViewModel.PresenceState.OFFLINE, System.currentTimeMillis())
                }
            }
            event is MelletiaSocketEvent.PresenceStatus -> {
                // A return here exits emit itself when there is no peer id or the status map has
                // no entry for the peer; presence then keeps its previous value.
                val peerId = model._peerUserId.value ?: return
                val online = event.statusMap[peerId] ?: return
                // Online clears last-seen to null, while offline sets it to the current time.
                model._peerPresence.value = ChatViewModel.PeerPresence(
                    state = if (online) ChatViewModel.PresenceState.ONLINE else ChatViewModel.PresenceState.OFFLINE,
                    lastSeenEpochMs = if (online) null else System.currentTimeMillis()
                )
            }
            event is MelletiaSocketEvent.PatternDetected -> {
                if (event.conversationId == model.conversationId) {
                    model._patternAlert.value = ChatViewModel.PatternAlert(
                        messageId = event.messageId,
                        pattern = event.pattern,
                        severity = event.severity,
                        confidence = event.confidence,
                        detectionType = event.detectionType,
                        rules = event.rules
                    )
                }
            }
            event is MelletiaSocketEvent.MessageReceived -> {
                // Messages sent by me are skipped, so only incoming messages in this conversation
                // are marked read on arrival.
                if (event.conversationId == model.conversationId && event.senderId != model.meId) {
                    model.readOnArrival(event.messageId)
                }
            }
            event is MelletiaSocketEvent.MessagePinned ||
            event is MelletiaSocketEvent.MessageUnpinned -> {
                // No conversation id is checked, so a pin or unpin anywhere triggers a reload.
                model.loadPinned()
            }
            else -> Unit
        }
    }
}
