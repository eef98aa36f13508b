/*
 * Builds a no-argument click handler that passes this participant's identity to onKick.
 */
package com.melletia.app.ui.screens.conferences

import com.melletia.app.conference.LiveKitParticipantState

internal fun ConferenceRoomKickAction(
    onKick: (String) -> Unit,
    participant: LiveKitParticipantState,
): () -> Unit = { onKick(participant.identity) }
