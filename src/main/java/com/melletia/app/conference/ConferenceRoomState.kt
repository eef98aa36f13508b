package com.melletia.app.conference

/** Estado completo da sala de conferência. */
data class ConferenceRoomState(
    val loading: Boolean = true,
    val conference: Conference? = null,
    val participants: List<ConferenceParticipant> = emptyList(),
    val chat: List<ConferenceChatMessage> = emptyList(),
    val myState: MyConferenceState = MyConferenceState(),
    val livekitToken: String? = null,
    val livekitUrl: String? = null,
    val error: String? = null,
    /** Se o utilizador actual é host da conferência. */
    val isHost: Boolean = false,
    /** Clientes aguardando admissão. */
    val pendingParticipants: List<PendingParticipant> = emptyList(),
    /** userIds mutados localmente pelo host. */
    val locallyMuted: Set<String> = emptySet(),
    /** Mensagem efêmera de feedback de ação do host. */
    val hostActionInfo: String? = null,
)
