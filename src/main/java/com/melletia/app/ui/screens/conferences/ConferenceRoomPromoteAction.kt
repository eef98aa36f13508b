/*
 * Builds a no-argument click handler that forwards this participant's identity to onPromote when
 * it runs.
 */
package com.melletia.app.ui.screens.conferences

import com.melletia.app.conference.LiveKitParticipantState

internal fun ConferenceRoomPromoteAction(
    onPromote: (String) -> Unit,
    participant: LiveKitParticipantState,
): () -> Unit = { onPromote(participant.identity) }
