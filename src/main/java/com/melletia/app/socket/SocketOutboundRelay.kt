/*
 * Forwards outgoing socket events from the shared bus to the live socket connection. start()
 * registers a connect listener that reattaches the connection manager, attaches once right away,
 * and then launches one long-lived collector that turns each event into a named socket emit. Once
 * the collector job exists, further calls to start() return without doing anything.
 */
package com.melletia.app.socket

import android.util.Log
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject

@Singleton
class SocketOutboundRelay @Inject constructor(
    private val bus: SocketEventBus,
    internal val melletiaSocket: MelletiaSocket,
    private val connectionManager: SocketConnectionManager,
) {
    private companion object {
        const val TAG = "SocketOutRelay"
    }

    /**
     * SupervisorJob keeps this scope usable if a child fails, and Dispatchers.Default keeps the
     * emits off the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * A non-null value marks the relay as started. Nothing here clears it, so start() takes effect
     * only once per instance.
     */
    @Volatile private var job: Job? = null

    fun start() {
        if (job != null) return
        // Re-attach on every (re)connect, not only on the first start
        melletiaSocket.setOnConnectedListener { connectionManager.attach() }
        connectionManager.attach()
        job = scope.launch {
            // Each event becomes one emit. Typing and read events send a JSON object with a single
            // id field, and a presence request sends only its event name.
            bus.outbound.collect { event ->
                when (event) {
                    is SocketOutEvent.TypingStart ->
                        melletiaSocket.emit("typing:start", JSONObject().put("conversationId", event.conversationId))
                    is SocketOutEvent.TypingStop ->
                        melletiaSocket.emit("typing:stop", JSONObject().put("conversationId", event.conversationId))
                    is SocketOutEvent.MarkRead ->
                        melletiaSocket.emit("message:read", JSONObject().put("messageId", event.messageId))
                    is SocketOutEvent.PresenceRequest ->
                        melletiaSocket.emit(MelletiaSocketEventNames.CLIENT_PRESENCE_REQUEST)
                }
                Log.v(TAG, "relayed $event")
            }
        }
    }
}
