/*
 * Passes trust events from their sender to any collectors through one shared flow with no replay.
 */
package com.melletia.app.crypto.signal

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** Trust changes SignalKeyStore sees, for screens that show a safety number. */
@Singleton
class SignalTrustEventBus @Inject constructor() {
    /**
     * With no replay, a collector sees only events sent after it subscribes. The 16 slots let
     * tryEmit buffer events for slow collectors instead of failing at once.
     */
    private val _events = MutableSharedFlow<SignalTrustEvent>(extraBufferCapacity = 16)
    val events: SharedFlow<SignalTrustEvent> = _events.asSharedFlow()

    fun emit(event: SignalTrustEvent) {
        // tryEmit never suspends. With no collectors the event is dropped; with a full buffer it
        // returns false and the event is lost.
        _events.tryEmit(event)
    }
}
