package com.melletia.app.call

import com.melletia.app.BuildConfig
import android.util.Log
import com.melletia.app.data.local.SecurePreferences
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.socket.client.IO
import io.socket.client.Socket
import java.net.URI
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import org.json.JSONObject

/**
 * Socket.IO client para o namespace `/signaling`.
 *
 * Ciclo de vida:
 *   1. `connect(jwt)` — liga ao namespace com autenticação JWT em query param.
 *   2. Recebe mensagens via evento "signaling:message" → emite SignalingEnvelope
 *      em [events] (SharedFlow<SignalingEnvelope>).
 *   3. Envia [SignalingEnvelope] via `sendEnvelope()`.
 *   4. `disconnect()` — liberta o socket.
 */
@Singleton
class SignalingClient @Inject constructor(
    private val gson: Gson,
    private val securePreferences: SecurePreferences,
) {

    companion object {
        private const val TAG = "SignalingClient"
        /** Número máximo de tentativas de reconexão com JWT renovado. */
        private const val MAX_JWT_RETRIES = 3
    }

    private var socket: Socket? = null

    /** Callback opcional invocado para cada envelope recebido. */
    private var envelopeCallback: ((SignalingEnvelope) -> Unit)? = null

    // ── Gestão de erros de autenticação ────────────────────────────────────

    /**
     * Contador de tentativas de reconexão após token JWT expirado/inválido.
     * Reset ao conectar com sucesso.
     */
    private var jwtRetryCount = 0

    /** Fluxo de envelopes recebidos do servidor. */
    private val _events = MutableSharedFlow<SignalingEnvelope>(
        replay = 0,
        extraBufferCapacity = 64,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    /**
     * Up to 64 envelopes are buffered for slow collectors, after which the oldest is dropped; with
     * no replay, a subscriber only sees envelopes arriving after it subscribes.
     */
    val events: SharedFlow<SignalingEnvelope> = _events.asSharedFlow()

    // -----------------------------------------------------------------------
    // Gestão da ligação
    // -----------------------------------------------------------------------

    /**
     * Estabelece ligação ao namespace `/signaling` autenticado com [jwt].
     */
    @Synchronized
    fun connect(jwt: String) {
        // Evitar ligações duplicadas
        if (socket?.connected() == true) return

        // Listeners are removed before disconnecting so the old socket's disconnect event never
        // reaches handlers of the socket that replaces it.
        socket?.off()
        socket?.disconnect()

        val options = IO.Options().apply {
            // forceNew gives every connect its own Manager instead of reusing a cached one for the
            // same URL.
            forceNew = true
            reconnection = true
            // Built-in reconnection waits 1 s at first, growing to at most 5 s between attempts.
            reconnectionDelay = 1_000L
            reconnectionDelayMax = 5_000L
            // The token goes both in the query string and in the handshake auth map, so the server
            // can read it from either.
            query = "token=$jwt"
            auth = mapOf("token" to jwt)
        }

        val baseUrl = BuildConfig.WS_URL + "/signaling"
        socket = IO.socket(URI.create(baseUrl), options).also { s ->

            s.on(Socket.EVENT_CONNECT) {
                // A successful connection restores the full budget of MAX_JWT_RETRIES token
                // renewals.
                Log.i(TAG, "Ligado ao namespace /signaling")
                // Reset do contador de JWT ao conectar com sucesso
                jwtRetryCount = 0
            }

            s.on(Socket.EVENT_DISCONNECT) { args ->
                Log.w(TAG, "Desligado do /signaling: ${args.joinToString()}")
            }

            // Only error text matched by isJwtExpiredError triggers a token refresh; other errors
            // are left to the built-in reconnection.
            s.on(Socket.EVENT_CONNECT_ERROR) { args ->
                val errorMsg = args.joinToString()
                Log.e(TAG, "Erro de ligação /signaling: $errorMsg")
                // Verificar se o erro indica JWT expirado/inválido
                if (isJwtExpiredError(errorMsg)) {
                    synchronized(this@SignalingClient) {
                        if (socket === s) handleJwtExpired()
                    }
                }
            }

            // Evento principal de sinalização
            s.on("signaling:message") { args ->
                val raw = args.firstOrNull()?.toString() ?: return@on
                val envelope = SignalingEnvelope.fromJsonString(raw)
                if (envelope != null) {
                    // The callback runs synchronously inside the Socket.IO listener, before the
                    // flow emission.
                    envelopeCallback?.invoke(envelope)
                    if (!_events.tryEmit(envelope)) {
                        Log.w(TAG, "tryEmit falhou para ${envelope.type} — buffer cheio")
                    }
                } else {
                    Log.w(TAG, "Envelope inválido recebido: $raw")
                }
            }

            s.on("signaling:error") { args ->
                Log.w(TAG, "signaling:error → ${args.joinToString()}")
            }

            s.connect()
        }
    }

    /** Desliga e liberta o socket Socket.IO. */
    @Synchronized
    fun disconnect() {
        // Clearing the reference makes isConnected false and makes sendEnvelope drop messages
        // until the next connect.
        socket?.disconnect()
        socket?.off()
        socket = null
    }

    // -----------------------------------------------------------------------
    // Envio de mensagens
    // -----------------------------------------------------------------------

    /**
     * Envia um [SignalingEnvelope] para o servidor via evento "signaling:message".
     */
    fun sendEnvelope(envelope: SignalingEnvelope) {
        val s = socket
        if (s == null) {
            Log.w(TAG, "sendEnvelope sem socket ligado — ignorado (${envelope.type})")
            return
        }
        // The Gson tree is converted to an org.json JSONObject so Socket.IO sends a JSON object,
        // unlike quality:report, which is sent as a string.
        s.emit("signaling:message", JSONObject(envelope.toJsonObject(gson).toString()))
    }

    // -----------------------------------------------------------------------
    // Callback de recepção de envelopes
    // -----------------------------------------------------------------------

    /**
     * Registra um lambda que será invocado sempre que um [SignalingEnvelope] for
     * recebido.
     */
    fun onEnvelope(callback: (SignalingEnvelope) -> Unit) {
        envelopeCallback = callback
    }

    // -----------------------------------------------------------------------
    // Qualidade de rede
    // -----------------------------------------------------------------------

    /**
     * Envia relatório de qualidade de rede (jitter, packet loss, RTT) via evento "quality:report".
     */
    fun sendQualityReport(callId: String, jitterMs: Double, packetLoss: Double, rttMs: Double) {
        // With no socket the report is discarded without a log.
        val s = socket ?: return
        val report = JsonObject().apply {
            addProperty("callId", callId)
            addProperty("jitter", jitterMs)
            addProperty("packetLoss", packetLoss)
            addProperty("rtt", rttMs)
            addProperty("clientTs", SignalingEnvelope.isoTimestamp())
        }
        s.emit("quality:report", report.toString())
    }

    val isConnected: Boolean get() = socket?.connected() == true

    // -----------------------------------------------------------------------
    // Gestão de erros de autenticação JWT
    // -----------------------------------------------------------------------

    /**
     * Verifica se a mensagem de erro indica que o token JWT expirou ou é inválido.
     * Os servidores Socket.IO típicos retornam "401" ou "Unauthorized" no connect_error.
     */
    private fun isJwtExpiredError(errorMsg: String): Boolean {
        // Matching is a case-insensitive substring search on the joined error arguments.
        val lower = errorMsg.lowercase()
        return lower.contains("401") ||
                lower.contains("jwt expired") ||
                lower.contains("token expired") ||
                lower.contains("unauthorized")
    }

    /**
     * Chamado quando um connect_error indica JWT expirado/inválido.
     * Lê o token renovado de [securePreferences] e tenta reconectar com retry limitado.
     * Máximo [MAX_JWT_RETRIES] tentativas; depois desiste silenciosamente.
     */
    private fun handleJwtExpired() {
        // The count grows before the check, so the fourth consecutive auth failure (4 > 3) stops
        // renewal until a successful connect resets it.
        jwtRetryCount++
        if (jwtRetryCount > MAX_JWT_RETRIES) {
            Log.w(TAG, "Máximo de tentativas de renovação JWT atingido ($MAX_JWT_RETRIES) — a desistir")
            return
        }
        val freshToken = securePreferences.jwtToken
        // A missing or blank stored token uses up an attempt without reconnecting.
        if (freshToken.isNullOrBlank()) {
            Log.w(TAG, "Sem token JWT disponível para reconexão (tentativa $jwtRetryCount/$MAX_JWT_RETRIES)")
            return
        }
        Log.i(TAG, "Token JWT expirado — a reconectar com token fresco (tentativa $jwtRetryCount/$MAX_JWT_RETRIES)")
        // Tearing down first is required because connect returns early while a socket still
        // reports being connected.
        disconnect()
        connect(freshToken)
    }
}
