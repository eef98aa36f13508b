/*
 * Relays socket traffic both ways through hot shared flows: publish feeds collectors of events,
 * and emit feeds collectors of outbound. Because neither flow replays, a collector only sees
 * events sent after it subscribes.
 */
package com.melletia.app.socket

import android.util.Log
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

@Singleton
class SocketEventBus @Inject constructor() {

    /**
     * Once 64 events are waiting on a slow collector, each new one evicts the oldest instead of
     * blocking the sender.
     */
    private val _events = MutableSharedFlow<MelletiaSocketEvent>(
        replay = 0,
        extraBufferCapacity = 64,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val events: SharedFlow<MelletiaSocketEvent> = _events.asSharedFlow()

    /**
     * Outbound traffic follows the same eviction policy, with room for 32.
     */
    private val _outbound = MutableSharedFlow<SocketOutEvent>(
        replay = 0,
        extraBufferCapacity = 32,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val outbound: SharedFlow<SocketOutEvent> = _outbound.asSharedFlow()

    internal fun publish(event: MelletiaSocketEvent) {
        val ok = _events.tryEmit(event)
        if (!ok) Log.w(TAG, "buffer cheio — evento descartado: $event")
    }

    fun emit(event: SocketOutEvent) {
        val ok = _outbound.tryEmit(event)
        if (!ok) Log.w(TAG, "buffer outbound cheio — evento descartado: $event")
    }

    private companion object {
        const val TAG = "SocketEventBus"
    }
}
