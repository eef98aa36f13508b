package com.melletia.app.socket

import com.melletia.app.BuildConfig
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.parser.Packet
import java.net.URI
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Wrapper de baixo nível sobre o `io.socket.client.Socket`. Não conhece
 * eventos do servidor — limita-se a gerir o ciclo de vida da conexão.
 *
 * Reconexão: delegada ao socket.io-client.
 *   - reconnectionDelay     1s → back-off até
 *   - reconnectionDelayMax  10s, com Int.MAX_VALUE tentativas.
 *
 * Autenticação: o JWT é injetado em `auth.token` no handshake.
 *
 * Emissão defensiva: [emit] é no-op se o socket está desligado.
 */
@Singleton
class MelletiaSocket @Inject constructor() {

    @Volatile
    private var socket: Socket? = null

    /** userId actualmente autenticado. */
    @Volatile
    var currentUserId: String? = null
        private set

    /** Hook opcional invocado no evento `connect`. */
    @Volatile
    private var onConnectedListener: (() -> Unit)? = null

    fun setOnConnectedListener(listener: (() -> Unit)?) {
        onConnectedListener = listener
    }

    fun isConnected(): Boolean = socket?.connected() == true

    /**
     * Devolve a instância subjacente do socket — apenas para os managers
     * que precisam de registar listeners específicos. Acesso controlado:
     * NÃO usar para emitir directamente, usar [emit].
     */
    fun raw(): Socket? = socket

    /**
     * Cria o socket com [jwt] injectado em `auth.token` e fá-lo ligar
     * imediatamente. Idempotente — qualquer socket existente é destruído
     * primeiro para garantir um único handshake activo.
     */
    fun connect(jwt: String, userId: String) {
        // Tearing down first leaves at most one live socket. off() in disconnect also drops every
        // listener on the old instance, so callers must register again after this call.
        disconnect()
        currentUserId = userId

        val options = IO.Options().apply {
            reconnection = true
            reconnectionDelay = 1_000L
            reconnectionDelayMax = 10_000L
            // With Int.MAX_VALUE attempts the client keeps retrying for as long as the socket
            // exists. The delay grows from 1s up to a 10s ceiling.
            reconnectionAttempts = Int.MAX_VALUE
            // forceNew builds a fresh Manager instead of sharing a cached one for the same URI.
            forceNew = true
            // 'auth' no Socket.IO client = handshake payload — chega ao
            // backend como `socket.handshake.auth.token`.
            auth = mapOf("token" to jwt)
        }

        val s = IO.socket(URI.create(BuildConfig.WS_URL), options)
        socket = s

        // Diagnóstico (só em debug): regista no logcat cada packet recebido
        // pelo Manager, com uma pré-visualização dos dados.
        if (BuildConfig.DEBUG) {
            try {
                s.io().on("packet") { args ->
                    val pkt = args.firstOrNull() as? Packet<*>
                    if (pkt != null) {
                        val preview = pkt.data?.toString()?.take(500) ?: "<null>"
                        android.util.Log.v(
                            TAG,
                            "RX packet type=${pkt.type} nsp=${pkt.nsp} data=$preview"
                        )
                    }
                }
            } catch (t: Throwable) {
                android.util.Log.w(TAG, "falha a registar hook de packet debug", t)
            }
        }

        s.on(Socket.EVENT_CONNECT) {
            // A throwing listener is only logged, so the exception never escapes into the socket's
            // event dispatch.
            runCatching { onConnectedListener?.invoke() }
                .onFailure { android.util.Log.w(TAG, "onConnectedListener lançou", it) }
        }

        s.connect()
        android.util.Log.d(TAG, "connect(user=$userId) → ${BuildConfig.WS_URL}")
    }

    fun disconnect() {
        socket?.let {
            // Close errors are only logged. The field is still cleared afterwards, so a failed
            // teardown never leaves the old reference in place.
            runCatching {
                it.disconnect()
                it.off()
            }.onFailure { t ->
                android.util.Log.w(TAG, "erro ao desligar socket", t)
            }
        }
        socket = null
    }

    /**
     * Emite um evento no socket se ligado. Se desligado, regista um aviso
     * e não faz nada — preferimos no-op a exception.
     */
    fun emit(event: String, payload: Any? = null) {
        val s = socket
        // connected() is false before the first handshake and during back-off between retries.
        // Events emitted then are dropped, not queued.
        if (s == null || !s.connected()) {
            android.util.Log.w(TAG, "emit('$event') ignorado — socket desligado")
            return
        }
        // A null payload is sent with no argument at all rather than as a null argument.
        if (payload == null) s.emit(event) else s.emit(event, payload)
    }

    /**
     * Registo de listener raw no socket actual — no-op se ainda não existir
     * socket.
     */
    fun on(event: String, listener: (Array<out Any?>) -> Unit) {
        // Binds to the current instance only. connect() replaces that instance, so registrations
        // made before it are lost.
        socket?.on(event) { args -> listener(args) }
    }

    fun off(event: String) {
        socket?.off(event)
    }

    private companion object {
        const val TAG = "MelletiaSocket"
    }
}
