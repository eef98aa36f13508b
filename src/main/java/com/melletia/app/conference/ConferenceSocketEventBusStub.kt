package com.melletia.app.conference

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Base tipada para eventos da conferência; os eventos mais antigos são descartados
 * quando o buffer de 64 enche.
 * Subclasses podem sobrescrever [emit].
 *
 * Use [ConferenceSocketEventBusImpl] em produção.
 */
@Deprecated(
    message = "Use ConferenceSocketEventBusImpl directamente. Esta classe permanece como tipo base por compatibilidade com testes existentes.",
    replaceWith = ReplaceWith("ConferenceSocketEventBusImpl", "com.melletia.app.conference.ConferenceSocketEventBusImpl"),
)
open class ConferenceSocketEventBusStub {
    /**
     * Replay is 0 and 64 extra slots with DROP_OLDEST mean emit never suspends. Events sent while
     * nobody collects are lost.
     */
    protected val _events = MutableSharedFlow<ConferenceSocketEvent>(
        extraBufferCapacity = 64,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    /**
     * Read-only view, so collectors cannot emit into the bus.
     */
    open val events: SharedFlow<ConferenceSocketEvent> = _events.asSharedFlow()

    /** Emite um evento. Subclasses podem sobrescrever. */
    open suspend fun emit(event: ConferenceSocketEvent) {
        // This never suspends: when the buffer is full, the oldest event is dropped.
        _events.emit(event)
    }

    /** No-op. */
    open fun joinRoom(conferenceId: String) = Unit

    /** No-op. */
    open fun leaveRoom(conferenceId: String) = Unit
}
