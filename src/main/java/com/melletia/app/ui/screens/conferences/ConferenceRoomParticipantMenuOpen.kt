package com.melletia.app.ui.screens.conferences

import androidx.compose.runtime.MutableState
import com.melletia.app.conference.LiveKitParticipantState

// Abre o menu de acções do participante (chave = identidade).
internal fun ConferenceRoomParticipantMenuOpen(
    participant: LiveKitParticipantState,
    participantMenuFor: MutableState<String?>,
): () -> Unit = { participantMenuFor.value = participant.identity }
