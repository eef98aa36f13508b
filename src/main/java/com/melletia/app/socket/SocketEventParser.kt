/*
 * Turns a socket event name plus a loosely typed payload into one typed MelletiaSocketEvent. parse
 * first converts the payload into a Gson JsonObject through toJsonObject. It then dispatches on
 * the exact event name, and each branch reads its fields through the private JsonObject extension
 * helpers, which try alias keys in order and fall back to a default. The class keeps no state
 * besides a Gson instance used for re-serialising, so calls don't depend on one another's order.
 * Unreadable payloads and exceptions thrown while an event is built both become a logged null.
 */
package com.melletia.app.socket

import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import javax.inject.Inject
import javax.inject.Singleton

import org.json.JSONObject

/**
 * Converte `(name, payload)` crus em [MelletiaSocketEvent] tipados.
 *
 * Estrutura completamente defensiva:
 *   - `payload` pode ser JsonObject, JSONObject, String, Map, ou qualquer
 *     outro object que possa ser re-serializado pelo Gson.
 *   - Campos possíveis têm aliases (por ex. `id` / `messageId` / `_id`).
 *   - Timestamps aceitam número ou string-numérica; sem valor, usa a hora atual.
 *   - Booleans só aceitam valores boolean.
 *   - Se o payload for irrecuperável, devolve `null` (não throw).
 */
@Singleton
class SocketEventParser @Inject constructor() {

    /**
     * Used only by toJsonObject to turn Map and other arbitrary payloads into JSON text, which is
     * then parsed back into a JsonObject.
     */
    private val gson = Gson()

    /** @param eventName nome do evento.
     *  @param payload JsonObject, JSONObject, Map, String, ou null.
     *  @return [MelletiaSocketEvent] tipado, ou `null` se o payload ou o evento forem irreconhecíveis. */
    fun parse(eventName: String, payload: Any?): MelletiaSocketEvent? {
        // A String payload such as "[1,2]" parses as an array, so asJsonObject throws inside
        // runCatching and json becomes null, which takes the logged early return.
        val json = toJsonObject(payload)
        if (json == null) {
            Log.w(TAG, "payload vazio/ilegível para '$eventName'")
            return null
        }
        // Any Throwable raised while an event is built, such as a Gson accessor rejecting an
        // element, is caught below, so a malformed payload yields null instead of an exception.
        return try {
            // Matching is by exact, case-sensitive event name. An unlisted name reaches the else
            // branch and returns null with no log line, unlike the two failure paths.
            when (eventName) {
                "message:received" -> MelletiaSocketEvent.MessageReceived(
                    messageId = json.stringOrEmpty("messageId", "id", "_id"),
                    conversationId = json.stringOrEmpty("conversationId"),
                    senderId = json.stringOrEmpty("senderId", "from", "userId"),
                    content = json.stringOrNull("content", "body", "text"),
                    timestamp = json.longOrNow("timestamp", "createdAt", "sentAt"),
                    messageType = json.stringOrNull("messageType") ?: "text",
                    mediaUrl = json.stringOrNull("mediaUrl"),
                    mediaType = json.stringOrNull("mediaType"),
                    mediaSize = json.stringOrNull("mediaSize")?.toLongOrNull(),
                    viewLimit = json.stringOrNull("viewLimit")?.toIntOrNull(),
                )
                "message:read" -> MelletiaSocketEvent.MessageRead(
                    messageId = json.stringOrEmpty("messageId", "id"),
                    conversationId = json.stringOrEmpty("conversationId"),
                    readBy = json.stringOrEmpty("readBy", "userId"),
                    readAt = json.longOrNow("readAt", "timestamp"),
                )
                "message:edited" -> MelletiaSocketEvent.MessageEdited(
                    messageId = json.stringOrEmpty("messageId", "id"),
                    conversationId = json.stringOrEmpty("conversationId"),
                    content = json.stringOrEmpty("content", "body"),
                    editedAt = json.longOrNow("editedAt", "timestamp"),
                )
                "message:deleted" -> MelletiaSocketEvent.MessageDeleted(
                    messageId = json.stringOrEmpty("messageId", "id"),
                    conversationId = json.stringOrEmpty("conversationId"),
                    forEveryone = json.boolOrNull("forEveryone", "deleteForEveryone"),
                )
                "message:reaction" -> {
                    // A missing or non-array reactions field gives an empty list, so the event
                    // can't tell an absent field from no reactions. Array elements that are not
                    // objects are dropped by mapNotNull.
                    val reactions = json.get("reactions")
                        ?.takeIf { it.isJsonArray }
                        ?.asJsonArray
                        ?.mapNotNull { el ->
                            if (!el.isJsonObject) null
                            else el.asJsonObject.let {
                                // Each reaction reads emoji and userId separately, each defaulting
                                // to an empty string, so {"reaction":"+1"} becomes Reaction(emoji
                                // = "+1", userId = "").
                                MelletiaSocketEvent.Reaction(
                                    emoji = it.stringOrEmpty("emoji", "reaction"),
                                    userId = it.stringOrEmpty("userId", "by"),
                                )
                            }
                        } ?: emptyList()
                    // messageId and conversationId come from the top-level object, not from the
                    // reaction entries.
                    MelletiaSocketEvent.MessageReaction(
                        messageId = json.stringOrEmpty("messageId", "id"),
                        conversationId = json.stringOrEmpty("conversationId"),
                        reactions = reactions,
                    )
                }
                "message:pinned" -> MelletiaSocketEvent.MessagePinned(
                    messageId = json.stringOrEmpty("messageId", "id"),
                    conversationId = json.stringOrEmpty("conversationId"),
                    pinnedBy = json.stringOrEmpty("pinnedBy", "userId"),
                )
                "message:unpinned" -> MelletiaSocketEvent.MessageUnpinned(
                    messageId = json.stringOrEmpty("messageId", "id"),
                    conversationId = json.stringOrEmpty("conversationId"),
                )
                "message:pattern_detected" -> MelletiaSocketEvent.PatternDetected(
                    conversationId = json.stringOrEmpty("conversationId"),
                    messageId = json.stringOrNull("messageId", "id"),
                    pattern = json.stringOrEmpty("pattern"),
                    severity = json.stringOrNull("severity"),
                    confidence = json.floatOrNull("confidence"),
                    detectionType = json.stringOrNull("detectionType", "type"),
                    rules = json.stringListOrNull("rules"),
                )
                "user:online" -> MelletiaSocketEvent.UserOnline(
                    userId = json.stringOrEmpty("userId", "id"),
                )
                "user:offline" -> MelletiaSocketEvent.UserOffline(
                    userId = json.stringOrEmpty("userId", "id"),
                )
                "presence:status" -> {
                    // Only entries whose value is a JSON boolean are kept. Other entries are
                    // skipped without notice, so the map may be empty.
                    val map = mutableMapOf<String, Boolean>()
                    // Reads the nested status object when there is one; otherwise the whole
                    // payload is treated as the map. A string status, as in
                    // {"status":"x","u1":true}, falls back to the top level and gives {u1=true}.
                    val statusObj = json.get("status")?.takeIf { it.isJsonObject }?.asJsonObject ?: json
                    for ((k, v) in statusObj.entrySet()) {
                        // Values are not coerced: {"status":{"u1":true,"u2":"online","u3":1}}
                        // yields {u1=true}.
                        if (v.isJsonPrimitive && v.asJsonPrimitive.isBoolean) map[k] = v.asBoolean
                    }
                    MelletiaSocketEvent.PresenceStatus(statusMap = map)
                }
                "typing:status" -> MelletiaSocketEvent.TypingStatus(
                    conversationId = json.stringOrEmpty("conversationId"),
                    userId = json.stringOrEmpty("userId"),
                    username = json.stringOrNull("username", "displayName"),
                    isTyping = json.boolOrNull("isTyping", "typing") ?: false,
                )
                "device:connected" -> MelletiaSocketEvent.DeviceConnected(
                    deviceId = json.stringOrEmpty("deviceId", "id"),
                    socketId = json.stringOrEmpty("socketId"),
                )
                "paranoid:enabled" -> MelletiaSocketEvent.ParanoidEnabled(
                    userId = json.stringOrEmpty("userId"),
                )
                "paranoid:disabled" -> MelletiaSocketEvent.ParanoidDisabled(
                    userId = json.stringOrEmpty("userId"),
                )
                "location:shared" -> MelletiaSocketEvent.LocationShared(
                    conversationId = json.stringOrEmpty("conversationId"),
                    userId = json.stringOrEmpty("userId"),
                    latitude = json.doubleOrZero("latitude", "lat"),
                    longitude = json.doubleOrZero("longitude", "lng", "lon"),
                    accuracy = json.doubleOrNull("accuracy"),
                    timestamp = json.longOrNow("timestamp"),
                )
                "location:live_started" -> MelletiaSocketEvent.LocationLiveStarted(
                    conversationId = json.stringOrEmpty("conversationId"),
                    userId = json.stringOrEmpty("userId"),
                    sessionId = json.stringOrEmpty("sessionId", "id"),
                    expiresAt = json.longOrNow("expiresAt"),
                )
                "location:updated" -> MelletiaSocketEvent.LocationUpdated(
                    conversationId = json.stringOrEmpty("conversationId"),
                    userId = json.stringOrEmpty("userId"),
                    sessionId = json.stringOrNull("sessionId"),
                    latitude = json.doubleOrZero("latitude", "lat"),
                    longitude = json.doubleOrZero("longitude", "lng", "lon"),
                    accuracy = json.doubleOrNull("accuracy"),
                    timestamp = json.longOrNow("timestamp"),
                )
                "location:live_stopped" -> MelletiaSocketEvent.LocationLiveStopped(
                    conversationId = json.stringOrEmpty("conversationId"),
                    userId = json.stringOrEmpty("userId"),
                    sessionId = json.stringOrNull("sessionId"),
                )
                "location:expired" -> MelletiaSocketEvent.LocationExpired(
                    conversationId = json.stringOrEmpty("conversationId"),
                    userId = json.stringOrEmpty("userId"),
                    sessionId = json.stringOrNull("sessionId"),
                )
                "conference:participant-joined" -> MelletiaSocketEvent.ConferenceParticipantJoined(
                    conferenceId = json.stringOrEmpty("roomId", "conferenceId"),
                    userId = json.stringOrEmpty("userId", "id"),
                    displayName = json.stringOrNull("displayName", "username", "name"),
                )
                "conference:participant-left" -> MelletiaSocketEvent.ConferenceParticipantLeft(
                    conferenceId = json.stringOrEmpty("roomId", "conferenceId"),
                    userId = json.stringOrEmpty("userId", "id"),
                    displayName = json.stringOrNull("displayName", "username", "name"),
                )
                "conference:participant-update" -> {
                    // Muted flags take precedence over the positive-sense aliases and are
                    // inverted. So isAudioMuted=true gives micOn=false even when micOn=true is
                    // also sent, and with neither kind of flag micOn stays null.
                    val mutedRaw = json.boolOrNull("isAudioMuted", "audioMuted")
                    // The same rule applies to video: videoMuted=false gives cameraOn=true, and
                    // otherwise cameraOn comes from cameraOn or videoOn.
                    val camOffRaw = json.boolOrNull("isVideoMuted", "videoMuted")
                    // handRaised and sharingScreen have no inverted aliases and stay null when
                    // absent or not boolean.
                    MelletiaSocketEvent.ConferenceParticipantUpdate(
                        conferenceId = json.stringOrEmpty("roomId", "conferenceId"),
                        userId = json.stringOrEmpty("userId", "id"),
                        micOn = mutedRaw?.let { !it } ?: json.boolOrNull("micOn", "audioOn"),
                        cameraOn = camOffRaw?.let { !it } ?: json.boolOrNull("cameraOn", "videoOn"),
                        handRaised = json.boolOrNull("isHandRaised", "handRaised"),
                        sharingScreen = json.boolOrNull("isScreenSharing", "sharingScreen"),
                    )
                }
                "conference:hand-raised" -> MelletiaSocketEvent.ConferenceHandRaised(
                    conferenceId = json.stringOrEmpty("roomId", "conferenceId"),
                    userId = json.stringOrEmpty("userId", "id"),
                    displayName = json.stringOrNull("displayName", "username", "name"),
                )
                "conference:waiting-join" -> MelletiaSocketEvent.ConferenceWaitingJoin(
                    conferenceId = json.stringOrEmpty("roomId", "conferenceId"),
                    userId = json.stringOrEmpty("userId", "id"),
                    displayName = json.stringOrNull("displayName", "username", "name"),
                )
                "conference:waiting-leave" -> MelletiaSocketEvent.ConferenceWaitingLeave(
                    conferenceId = json.stringOrEmpty("roomId", "conferenceId"),
                    userId = json.stringOrEmpty("userId", "id"),
                )
                "conference:admitted" -> MelletiaSocketEvent.ConferenceAdmitted(
                    conferenceId = json.stringOrEmpty("roomId", "conferenceId"),
                    userId = json.stringOrEmpty("targetUserId", "userId", "id"),
                )
                "conference:kicked" -> MelletiaSocketEvent.ConferenceKicked(
                    conferenceId = json.stringOrEmpty("roomId", "conferenceId"),
                    userId = json.stringOrEmpty("targetUserId", "userId", "id"),
                )
                "conference:mute-all" -> MelletiaSocketEvent.ConferenceMuteAll(
                    conferenceId = json.stringOrEmpty("roomId", "conferenceId"),
                )
                "conference:chat-message" -> {
                    // Message fields come from a nested message object when one is present,
                    // otherwise from the payload itself. conferenceId is read from the top level
                    // in both cases.
                    val msg = json.get("message")?.takeIf { it.isJsonObject }?.asJsonObject ?: json
                    // sentAt is kept as text, so a numeric 1700000000000 arrives as the string
                    // "1700000000000", unlike the Long timestamps of the other events.
                    MelletiaSocketEvent.ConferenceChatMessageEvent(
                        conferenceId = json.stringOrEmpty("roomId", "conferenceId"),
                        messageId = msg.stringOrEmpty("id", "messageId", "_id"),
                        senderId = msg.stringOrEmpty("senderId", "userId", "from"),
                        senderName = msg.stringOrNull("senderName", "displayName", "username"),
                        text = msg.stringOrEmpty("text", "content", "body"),
                        sentAt = msg.stringOrNull("sentAt", "createdAt", "timestamp"),
                    )
                }
                "conference:reaction" -> MelletiaSocketEvent.ConferenceReactionEvent(
                    conferenceId = json.stringOrEmpty("roomId", "conferenceId"),
                    userId = json.stringOrEmpty("userId", "id"),
                    emoji = json.stringOrEmpty("emoji", "reaction"),
                )
                "conference:recording-started" -> MelletiaSocketEvent.ConferenceRecordingStarted(
                    conferenceId = json.stringOrEmpty("roomId", "conferenceId"),
                )
                "conference:recording-stopped" -> MelletiaSocketEvent.ConferenceRecordingStopped(
                    conferenceId = json.stringOrEmpty("roomId", "conferenceId"),
                )
                "paranoid:message-expired" -> MelletiaSocketEvent.ParanoidMessageExpired(
                    messageId = json.stringOrEmpty("messageId", "id"),
                    conversationId = json.stringOrEmpty("conversationId"),
                )
                "paranoid:wipe" -> MelletiaSocketEvent.ParanoidWipe(
                    userId = json.stringOrEmpty("userId"),
                    count = json.intOrZero("count"),
                )
                else -> null
            }
        } catch (t: Throwable) {
            // Only the throwable's message is logged, without the payload or the stack trace.
            Log.w(TAG, "falha a parsear '$eventName': ${t.message}")
            null
        }
    }

    // ─── Helpers defensivos ──────────────────────────────────────────────────

    private fun toJsonObject(payload: Any?): JsonObject? = when (payload) {
        // A JSONObject is converted through its text form, and a Map or any other object through
        // Gson serialisation, then each is parsed again. Only the String branch and the catch-all
        // branch are wrapped in runCatching.
        null -> null
        is JsonObject -> payload
        is JSONObject -> JsonParser.parseString(payload.toString()).asJsonObject
        is String -> runCatching { JsonParser.parseString(payload).asJsonObject }.getOrNull()
        is Map<*, *> -> JsonParser.parseString(gson.toJson(payload)).asJsonObject
        else -> runCatching { JsonParser.parseString(gson.toJson(payload)).asJsonObject }.getOrNull()
    }

    /**
     * Tries the keys in order and returns the first JSON primitive, with numbers and booleans
     * turned into text. For keys ("messageId","id","_id"), {"id":7,"messageId":"m1"} gives "m1"
     * and {"id":7} gives "7".
     */
    private fun JsonObject.stringOrEmpty(vararg keys: String): String {
        for (k in keys) {
            // An absent key moves on to the next alias. A value that is an object, an array or
            // null also falls through because of the check below.
            val el = this.get(k) ?: continue
            if (!el.isJsonNull && el.isJsonPrimitive) return el.asString
        }
        // The result is an empty string, not null, so required ids are never null but may be
        // blank.
        return ""
    }

    /**
     * Same key rules as stringOrEmpty but with null as the default. Callers such as mediaSize
     * convert the text afterwards: 1024 becomes "1024" and then 1024, while 12.5 fails
     * toLongOrNull and gives null.
     */
    private fun JsonObject.stringOrNull(vararg keys: String): String? {
        for (k in keys) {
            val el = this.get(k) ?: continue
            if (!el.isJsonNull && el.isJsonPrimitive) return el.asString
        }
        return null
    }

    /**
     * Accepts JSON numbers directly, and strings only if the whole string parses as a Long.
     * {"timestamp":"abc","createdAt":"1700000000000"} skips the first key and returns
     * 1700000000000.
     */
    private fun JsonObject.longOrNow(vararg keys: String): Long {
        for (k in keys) {
            val el = this.get(k) ?: continue
            if (el.isJsonNull) continue
            if (el.isJsonPrimitive) {
                val p = el.asJsonPrimitive
                if (p.isNumber) return p.asLong
                // A non-numeric string or a boolean doesn't end the search; the loop goes on to
                // the next key.
                if (p.isString) p.asString.toLongOrNull()?.let { return it }
            }
        }
        // The fallback is the parse time in epoch milliseconds, so a missing expiresAt in
        // location:live_started becomes the current moment.
        return System.currentTimeMillis()
    }

    /**
     * Only JSON numbers count, so a string "38.7" is skipped, unlike in longOrNow. With no usable
     * key both coordinates become 0.0, which can't be told apart from a real position at 0,0.
     */
    private fun JsonObject.doubleOrZero(vararg keys: String): Double {
        for (k in keys) {
            val el = this.get(k) ?: continue
            if (el.isJsonNull || !el.isJsonPrimitive) continue
            if (el.asJsonPrimitive.isNumber) return el.asDouble
        }
        return 0.0
    }

    /**
     * Same number-only rule as doubleOrZero, but it returns null when nothing matches, so accuracy
     * can stay unknown.
     */
    private fun JsonObject.doubleOrNull(vararg keys: String): Double? {
        for (k in keys) {
            val el = this.get(k) ?: continue
            if (el.isJsonNull || !el.isJsonPrimitive) continue
            if (el.asJsonPrimitive.isNumber) return el.asDouble
        }
        return null
    }

    /**
     * Strings "true"/"false" and numbers 1/0 are ignored. So {"isTyping":"true","typing":true}
     * falls through to typing and returns true.
     */
    private fun JsonObject.boolOrNull(vararg keys: String): Boolean? {
        for (k in keys) {
            val el = this.get(k) ?: continue
            if (el.isJsonNull || !el.isJsonPrimitive) continue
            if (el.asJsonPrimitive.isBoolean) return el.asBoolean
        }
        return null
    }

    /**
     * Number-only, like doubleOrNull. The value is narrowed to Float, so confidence may lose
     * precision.
     */
    private fun JsonObject.floatOrNull(vararg keys: String): Float? {
        for (k in keys) {
            val el = this.get(k) ?: continue
            if (el.isJsonNull || !el.isJsonPrimitive) continue
            if (el.asJsonPrimitive.isNumber) return el.asFloat
        }
        return null
    }

    /**
     * Uses the first key that holds an array, keeping primitive elements as text and dropping
     * objects, arrays and nulls, so ["a",1,null,{}] gives ["a","1"]. An empty array gives an empty
     * list, while an absent key gives null.
     */
    private fun JsonObject.stringListOrNull(vararg keys: String): List<String>? {
        for (k in keys) {
            val el = this.get(k) ?: continue
            if (el.isJsonNull || !el.isJsonArray) continue
            return el.asJsonArray.mapNotNull {
                if (it.isJsonPrimitive) it.asString else null
            }
        }
        return null
    }

    /**
     * Number-only with 0 as the default, so a missing count looks the same as an explicit 0.
     */
    private fun JsonObject.intOrZero(vararg keys: String): Int {
        for (k in keys) {
            val el = this.get(k) ?: continue
            if (el.isJsonNull || !el.isJsonPrimitive) continue
            if (el.asJsonPrimitive.isNumber) return el.asInt
        }
        return 0
    }

    /**
     * Holds the log tag shared by the warnings in parse.
     */
    private companion object {
        const val TAG = "SocketEventParser"
    }
}
