package com.melletia.app.testing

import androidx.compose.ui.test.junit4.ComposeTestRule
import com.melletia.app.BuildConfig
import io.socket.client.IO
import io.socket.client.Socket
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

/**
 * The other party's device on the `/signaling` namespace: a socket.io client with [account]'s token
 * that keeps every envelope it gets and answers offers the way a WebRTC peer does.
 */
class CallPeer(account: Account) : AutoCloseable {
    private val received = CopyOnWriteArrayList<JSONObject>()
    private val socket: Socket = IO.socket(
        URI.create(BuildConfig.WS_URL + "/signaling"),
        IO.Options().apply { forceNew = true; auth = mapOf("token" to account.token) },
    )

    init {
        socket.on("signaling:message") { received += JSONObject(it[0].toString()) }
        socket.connect()
        val until = System.currentTimeMillis() + 10_000
        while (!socket.connected() && System.currentTimeMillis() < until) Thread.sleep(20)
        check(socket.connected()) { "signaling peer did not connect" }
    }

    fun send(type: String, callId: String?, payload: Map<String, Any?> = emptyMap()) {
        socket.emit("signaling:message", JSONObject().put("type", type).put("call_id", callId).put("payload", JSONObject(payload)))
    }

    /** Waits (the app running meanwhile) for the first envelope of [type] not taken yet, and takes it. */
    fun await(compose: ComposeTestRule, type: String, timeoutMs: Long = 15_000): JSONObject {
        var found: JSONObject? = null
        compose.waitUntil(timeoutMs) {
            passTime()
            found = received.firstOrNull { it.optString("type") == type }?.also { received.remove(it) }
            found != null
        }
        return found!!
    }

    /** Answers an SDP_OFFER with the offer's m-lines, as the peer's WebRTC would. */
    fun answer(offer: JSONObject) {
        val sdp = offer.getJSONObject("payload").getJSONObject("sdp").getString("sdp").replace("a=setup:actpass", "a=setup:active")
        send("SDP_ANSWER", offer.getString("call_id"), mapOf("sdp" to JSONObject().put("type", "answer").put("sdp", sdp)))
    }

    /** Sends an SDP_OFFER for one audio stream, as the caller's WebRTC would once the call is accepted. */
    fun offer(callId: String) {
        val sdp = "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\na=group:BUNDLE 0\r\n" +
            "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\nc=IN IP4 0.0.0.0\r\na=ice-ufrag:peer\r\na=ice-pwd:peerpeerpeerpeer\r\n" +
            "a=setup:actpass\r\na=mid:0\r\na=sendrecv\r\na=rtcp-mux\r\na=rtpmap:111 opus/48000/2\r\na=msid:peer peer-audio\r\n"
        send("SDP_OFFER", callId, mapOf("sdp" to JSONObject().put("type", "offer").put("sdp", sdp)))
    }

    override fun close() {
        socket.disconnect()
    }
}
