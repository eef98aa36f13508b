package com.melletia.app.ui.screens.conferences

import androidx.compose.runtime.MutableState

// Fecha o menu de acções do participante (null = fechado).
internal fun ConferenceRoomParticipantMenuClose(
    participantMenuFor: MutableState<String?>,
): () -> Unit = { participantMenuFor.value = null }
