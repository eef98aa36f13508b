/*
 * Applies socket bus events for one conference to its view model. Events with another conference
 * id are dropped. Participant, kick and admit events reload the room snapshot, while chat,
 * recording, hand-raise and waiting-room events edit the room state through update. Chat messages
 * also raise the unread counter, reactions go to the reaction stream, and mute-all turns the
 * microphone off.
 */
package com.melletia.app.conference

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Colector de eventos vindos do bus de socket da conferência.
 * Acede a `_room`, `_chatPanelOpen`, `_unreadChatCount`, `_reactions` e `setMicOn`
 * do [ConferenceViewModel].
 */
internal class ConferenceViewModelListenSocketCollector(
    private val conferenceId: String,
    private val viewModel: ConferenceViewModel,
) : FlowCollector<ConferenceSocketEvent> {
    override suspend fun emit(value: ConferenceSocketEvent) {
        // Ignora eventos de outra conferência.
        if (value.conferenceId != conferenceId) return

        // Participant changes are not patched locally; the whole room is reloaded through
        // refreshRoomSnapshot instead.
        when (value) {
            is ConferenceSocketEvent.ParticipantJoined,
            is ConferenceSocketEvent.ParticipantLeft,
            is ConferenceSocketEvent.ParticipantUpdate,
            -> viewModel.refreshRoomSnapshot(conferenceId)

            is ConferenceSocketEvent.ChatMessage -> {
                // Appends to the end of the chat list without checking messageId, so a message
                // delivered twice is added twice.
                viewModel._room.update { current ->
                    current.copy(
                        chat = current.chat + ConferenceChatMessage(
                            value.messageId,
                            value.senderId,
                            value.senderName,
                            value.text,
                            value.sentAt,
                        ),
                    )
                }
                // The unread count grows only while the chat panel is closed; with it open, each
                // message counts as already seen.
                if (!viewModel._chatPanelOpen.value) {
                    viewModel._unreadChatCount.update { it + 1 }
                }
            }

            is ConferenceSocketEvent.Reaction -> viewModel._reactions.tryEmit(value)
            is ConferenceSocketEvent.MuteAll -> viewModel.setMicOn(false)

            is ConferenceSocketEvent.RecordingStarted -> {
                // When no conference is loaded, conference stays null here and in the stop branch,
                // so the recording flag is kept nowhere.
                viewModel._room.update { current ->
                    current.copy(
                        conference = current.conference?.copy(recordingActive = true),
                    )
                }
            }

            is ConferenceSocketEvent.RecordingStopped -> {
                viewModel._room.update { current ->
                    current.copy(
                        conference = current.conference?.copy(recordingActive = false),
                    )
                }
            }

            is ConferenceSocketEvent.Kicked -> viewModel.refreshRoomSnapshot(conferenceId)
            is ConferenceSocketEvent.Admitted -> viewModel.refreshRoomSnapshot(conferenceId)
            is ConferenceSocketEvent.HandRaised -> {
                // Each raise replaces hostActionInfo, so only the latest one is shown; a null
                // displayName falls back to Participante.
                viewModel._room.update { current ->
                    current.copy(hostActionInfo = "${value.displayName ?: "Participante"} levantou a mao")
                }
            }

            is ConferenceSocketEvent.WaitingRoomJoin -> {
                // The duplicate check runs inside the update lambda, so a repeated join for the
                // same userId leaves the list unchanged. The display name falls back to userId
                // when username is null.
                viewModel._room.update { current ->
                    val exists = current.pendingParticipants.any { it.userId == value.userId }
                    if (exists) current
                    else current.copy(
                        pendingParticipants = current.pendingParticipants + PendingParticipant(
                            value.userId,
                            value.username ?: value.userId,
                            value.username,
                        ),
                    )
                }
            }

            is ConferenceSocketEvent.WaitingRoomLeave -> {
                // Removes every entry with this userId; an unknown id leaves the list unchanged.
                viewModel._room.update { current ->
                    current.copy(pendingParticipants = current.pendingParticipants.filterNot { it.userId == value.userId })
                }
            }
        }
    }
}
