/*
 * Builds and reads the Gson JSON bodies used for call signaling: SDP offers and answers, ICE
 * candidates and call invites. The builders write camelCase keys, with the SDP and candidate
 * fields nested under an inner object. The readers take camelCase or snake_case keys and, for SDP
 * and candidates, nested or flat shapes. The object keeps no state, so its methods can be called
 * in any order.
 */
package com.melletia.app.call

import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * Builds Gson [JsonObject]s for signaling messages.
 *
 * Shapes:
 *   - [sdpOffer]:      `{ sdp: { type: "offer", sdp: "<raw>" } }`
 *   - [sdpAnswer]:     `{ sdp: { type: "answer", sdp: "<raw>" } }`
 *   - [iceCandidate]:  `{ candidate: { candidate, sdpMid, sdpMLineIndex } }`
 *   - [callInvite]:    `{ conversationId, calleeId, callType, callerName }`
 */
object SignalingPayloads {

    fun sdpOffer(sdp: String): JsonObject = sdpDescription(sdp, isOffer = true)

    fun sdpAnswer(sdp: String): JsonObject = sdpDescription(sdp, isOffer = false)

    /**
     * The type is "offer" only when isOffer is true, so sdpAnswer("x") yields
     * {"sdp":{"type":"answer","sdp":"x"}}.
     */
    fun sdpDescription(sdp: String, isOffer: Boolean): JsonObject {
        val description = JsonObject().apply {
            addProperty("type", if (isOffer) "offer" else "answer")
            addProperty("sdp", sdp)
        }
        return JsonObject().apply {
            // Description is nested under the "sdp" key.
            add("sdp", description)
        }
    }

    fun iceCandidate(sdpMid: String?, sdpMLineIndex: Int, candidate: String): JsonObject {
        val candidateObj = JsonObject().apply {
            addProperty("candidate", candidate)
            // When sdpMid is null the key is left out, and readIceCandidate then reads sdpMid back
            // as null.
            if (sdpMid != null) addProperty("sdpMid", sdpMid)
            addProperty("sdpMLineIndex", sdpMLineIndex)
        }
        return JsonObject().apply {
            add("candidate", candidateObj)
        }
    }

    fun callInvite(
        conversationId: String?,
        calleeId: String,
        isVideo: Boolean,
        callerName: String? = null,
    ): JsonObject = JsonObject().apply {
        // Optional fields are left out rather than written, so readInvite sees them as absent and
        // returns null for them.
        if (conversationId != null) addProperty("conversationId", conversationId)
        addProperty("calleeId", calleeId)
        // readInvite counts only the exact value "video" as video, so a missing or unknown
        // callType is read as audio.
        addProperty("callType", if (isVideo) "video" else "audio")
        if (callerName != null) addProperty("callerName", callerName)
    }

    /**
     * Parse a signaling payload and return the raw SDP string (or null). Accepts
     * both `{ sdp: { sdp, type } }` and `{ sdp: "..." }` for robustness.
     */
    fun readSdp(payload: JsonObject): String? {
        // A missing key gives null. An object yields its inner sdp and a plain string is returned
        // as is. An array or JSON null gives null.
        val sdpNode = payload.get("sdp") ?: return null
        return when {
            sdpNode.isJsonObject -> sdpNode.asJsonObject.get("sdp")?.asString
            sdpNode.isJsonPrimitive -> sdpNode.asString
            else -> null
        }
    }

    fun readIceCandidate(payload: JsonObject): IceCandidateData? {
        // A nested object prefers camelCase keys, while a flat payload prefers snake_case. In both
        // shapes sdpMLineIndex falls back to 0 when neither key holds a value. For example,
        // {"candidate":"c","sdp_mid":"0"} is flat and gives sdpMid "0" with index 0.
        val candidateNode = payload.get("candidate") ?: return null
        return if (candidateNode.isJsonObject) {
            val obj = candidateNode.asJsonObject
            // A nested object without a candidate string makes the whole result null.
            val candidate = obj.get("candidate")?.asString ?: return null
            IceCandidateData(
                sdpMid = obj.get("sdpMid")?.takeIf { !it.isJsonNull }?.asString
                    ?: obj.get("sdp_mid")?.takeIf { !it.isJsonNull }?.asString,
                sdpMLineIndex = obj.get("sdpMLineIndex")?.takeIf { !it.isJsonNull }?.asInt
                    ?: obj.get("sdp_m_line_index")?.takeIf { !it.isJsonNull }?.asInt ?: 0,
                candidate = candidate,
            )
        } else {
            // Flat shape: the fields sit directly on the payload.
            val candidate = payload.get("candidate")?.asString ?: return null
            IceCandidateData(
                sdpMid = payload.get("sdp_mid")?.takeIf { !it.isJsonNull }?.asString
                    ?: payload.get("sdpMid")?.takeIf { !it.isJsonNull }?.asString,
                sdpMLineIndex = payload.get("sdp_m_line_index")?.takeIf { !it.isJsonNull }?.asInt
                    ?: payload.get("sdpMLineIndex")?.takeIf { !it.isJsonNull }?.asInt ?: 0,
                candidate = candidate,
            )
        }
    }

    /**
     * Never returns null. Each field tries the camelCase key, then the snake_case key, and JSON
     * nulls are skipped, so an empty payload gives all-null fields and isVideo false.
     */
    fun readInvite(payload: JsonObject): InviteData {
        return InviteData(
            callerId = payload.get("callerId")?.takeIf { !it.isJsonNull }?.asString
                ?: payload.get("caller_id")?.takeIf { !it.isJsonNull }?.asString,
            calleeId = payload.get("calleeId")?.takeIf { !it.isJsonNull }?.asString
                ?: payload.get("callee_id")?.takeIf { !it.isJsonNull }?.asString,
            callerName = payload.get("callerName")?.takeIf { !it.isJsonNull }?.asString
                ?: payload.get("caller_name")?.takeIf { !it.isJsonNull }?.asString,
            isVideo = (payload.get("callType")?.takeIf { !it.isJsonNull }?.asString
                ?: payload.get("call_type")?.takeIf { !it.isJsonNull }?.asString) == "video",
            conversationId = payload.get("conversationId")?.takeIf { !it.isJsonNull }?.asString
                ?: payload.get("conversation_id")?.takeIf { !it.isJsonNull }?.asString,
        )
    }

    /**
     * sdpMLineIndex is non-null because readIceCandidate substitutes 0 when both index keys are
     * missing.
     */
    data class IceCandidateData(
        val sdpMid: String?,
        val sdpMLineIndex: Int,
        val candidate: String,
    )

    /**
     * Every string field is nullable because readInvite requires no key to be present.
     */
    data class InviteData(
        val callerId: String?,
        val calleeId: String?,
        val callerName: String?,
        val isVideo: Boolean,
        val conversationId: String?,
    )
}
