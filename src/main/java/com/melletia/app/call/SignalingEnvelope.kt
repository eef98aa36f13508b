package com.melletia.app.call

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/**
 * Estrutura canónica do envelope de sinalização.
 *
 * O formato de serialização é snake_case:
 *
 * {
 *   "type":      "SDP_OFFER",
 *   "call_id":   "...",
 *   "from":      "...",
 *   "to":        "...",
 *   "payload":   { "sdp": "..." },
 *   "client_ts": "2024-01-01T00:00:00.000Z",
 *   "event_id":  "uuid"
 * }
 */
data class SignalingEnvelope(
    val type: SignalingMessageType,
    val callId: String,
    val payload: JsonObject = JsonObject(),
    val from: String? = null,
    val to: String? = null,
    /** ISO 8601 UTC — ex: "2024-01-01T00:00:00.000Z" */
    val clientTs: String = isoTimestamp(),
    /** UUID único para deduplicação no receptor. */
    val eventId: String = UUID.randomUUID().toString(),
) {
    /** Serializa para JsonObject com call_id em snake_case. */
    fun toJsonObject(gson: Gson): JsonObject = JsonObject().apply {
        addProperty("type", type.name)
        // An empty callId leaves out call_id, which fromJsonString reads back as "".
        if (callId.isNotEmpty()) addProperty("call_id", callId)
        from?.let { addProperty("from", it) }
        to?.let { addProperty("to", it) }
        add("payload", payload)
        addProperty("client_ts", clientTs)
        addProperty("event_id", eventId)
    }

    companion object {
        /**
         * SimpleDateFormat is not thread-safe, so each thread keeps its own; epoch 0 formats as
         * "1970-01-01T00:00:00.000Z".
         */
        private val isoFormatter: ThreadLocal<SimpleDateFormat> = ThreadLocal.withInitial {
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
        }

        /** Gera o timestamp ISO 8601 UTC no momento em que é chamado. */
        fun isoTimestamp(epochMs: Long = System.currentTimeMillis()): String =
            isoFormatter.get()!!.format(Date(epochMs))

        /** Parse de um envelope a partir de JSON recebido pelo Socket.IO.
         *  Suporta ambos os formatos (camelCase legado e snake_case canónico). */
        fun fromJsonString(raw: String): SignalingEnvelope? = runCatching {
            val obj = JsonParser.parseString(raw).asJsonObject
            // Because runCatching is inline, this return exits fromJsonString with null.
            val typeStr = obj.get("type")?.asString ?: return null
            // snake_case keys win over camelCase when both are present.
            val callId = obj.get("call_id")?.asString ?: obj.get("callId")?.asString ?: ""
            // An unknown type makes valueOf throw, and runCatching turns that or malformed JSON
            // into null; a missing timestamp or id is replaced by the receive time or a fresh
            // UUID.
            SignalingEnvelope(
                type = SignalingMessageType.valueOf(typeStr),
                callId = callId,
                payload = obj.getAsJsonObject("payload") ?: JsonObject(),
                from = obj.get("from")?.asString,
                to = obj.get("to")?.asString,
                clientTs = obj.get("client_ts")?.asString
                    ?: obj.get("clientTs")?.asString
                    ?: isoTimestamp(),
                eventId = obj.get("event_id")?.asString
                    ?: obj.get("eventId")?.asString
                    ?: UUID.randomUUID().toString(),
            )
        }.getOrNull()
    }
}
