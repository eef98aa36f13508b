package com.melletia.app.socket

import com.melletia.app.BuildConfig
import io.socket.client.Socket
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Liga a primitiva [MelletiaSocket] ao [SocketEventParser] e regista um único
 * `.on(EVENT, lambda)` no socket activo para cada um dos nomes do catálogo.
 * Os eventos parseados são publicados no [SocketEventBus].
 *
 * Esta classe não conhece "handlers" — só publica eventos tipados.
 */
@Singleton
class SocketConnectionManager @Inject constructor(
    private val melletiaSocket: MelletiaSocket,
    private val parser: SocketEventParser,
    private val bus: SocketEventBus,
) {

    /** The socket instance the listeners are registered on; connect() makes a new one. */
    @Volatile
    private var attached: Socket? = null

    /**
     * Regista todos os listeners — idempotente. Deve ser chamado depois de
     * [MelletiaSocket.connect] ter criado a instância subjacente. Se o
     * socket ainda não existir, a operação dá no-op.
     */
    fun attach() {
        val raw = melletiaSocket.raw() ?: run {
            if (BuildConfig.DEBUG) {
                android.util.Log.v(TAG, "attach() adiado — socket ainda não instanciado")
            }
            return
        }
        // Registering twice on the same socket would publish every event to the bus twice.
        if (attached === raw) return
        // Set only once a socket exists, so a call made before connect() is a no-op that can
        // simply be repeated later.
        attached = raw

        android.util.Log.d(TAG, "a registar listeners servidor→cliente")

        // Hooks de ciclo de vida do próprio socket — útil para debugar ligação.
        raw.on(Socket.EVENT_CONNECT) {
            // Runs on every connect, including each automatic reconnect, so presence is
            // re-requested after every outage.
            android.util.Log.d(TAG, "socket ligado — a re-pedir presença")
            // Pedir snapshot de presença ao ligar.
            melletiaSocket.emit(MelletiaSocketEventNames.CLIENT_PRESENCE_REQUEST)
        }
        raw.on(Socket.EVENT_DISCONNECT) {
            android.util.Log.d(TAG, "socket desligado")
        }
        raw.on(Socket.EVENT_CONNECT_ERROR) { args ->
            android.util.Log.w(TAG, "erro de ligação: ${args.firstOrNull()}")
        }

        // One listener per catalogued name. Only the first argument is parsed, and any further
        // arguments are ignored.
        for (eventName in MelletiaSocketEventNames.ALL_SERVER_EVENTS) {
            raw.on(eventName) { args ->
                val payload: Any? = args.firstOrNull()
                if (BuildConfig.DEBUG) {
                    val preview = payload?.toString()?.take(300)
                    android.util.Log.v(TAG, "evento recebido: $eventName payload=$preview")
                }
                when (val parsed = parser.parse(eventName, payload)) {
                    // Events the parser cannot map are logged here and never reach the bus.
                    null -> android.util.Log.w(TAG, "evento ignorado (parse=null): $eventName")
                    else -> {
                        // Padrão detectado pelo servidor — registado como aviso.
                        if (parsed is MelletiaSocketEvent.PatternDetected) {
                            android.util.Log.w(
                                TAG,
                                "pattern_detected conv=${parsed.conversationId} " +
                                    "pattern=${parsed.pattern} severity=${parsed.severity}"
                            )
                        }
                        // PatternDetected is logged above and then still published like any other
                        // event.
                        bus.publish(parsed)
                    }
                }
            }
        }
    }

    fun detach() {
        if (attached == null) return
        // The flag clears even when no socket exists, so a later attach() registers again.
        attached = null
        val raw = melletiaSocket.raw() ?: return
        // off(name) removes every callback for that name, including the onConnected hook that
        // MelletiaSocket put on EVENT_CONNECT.
        raw.off(Socket.EVENT_CONNECT)
        raw.off(Socket.EVENT_DISCONNECT)
        raw.off(Socket.EVENT_CONNECT_ERROR)
        MelletiaSocketEventNames.ALL_SERVER_EVENTS.forEach { raw.off(it) }
    }

    private companion object {
        const val TAG = "SocketConnMgr"
    }
}
