/*
 * Tests the socket layer without a UI. The first test wires the event bus to Room through
 * SocketDbBridge. It checks that parsed live messages, read receipts and media fields land in the
 * message and conversation tables. It uses the plain Application and builds its dependencies by
 * hand from DataGraph. The second test checks that event listeners end up on the socket made by a
 * second connect.
 */
package com.melletia.app.socket

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.melletia.app.crypto.signal.GroupAesGcmHelper
import com.melletia.app.crypto.signal.GroupSignalHelper
import com.melletia.app.crypto.signal.SignalHiltModule
import com.melletia.app.crypto.signal.SignalKeyStore
import com.melletia.app.crypto.signal.SignalSessionManager
import com.melletia.app.crypto.signal.SignalTrustEventBus
import com.melletia.app.db.entity.ConversationEntity
import com.melletia.app.group.GroupApi
import com.melletia.app.testing.DataGraph
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SocketLayerTest {

    @Test
    fun liveMessageAndReadReceiptLandInRoom() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val graph = DataGraph(context)
        val keyStore = SignalKeyStore(context, SignalTrustEventBus())
        // The session manager is built from the same graph the bridge reads, sharing its retrofit,
        // gson and key store.
        val signal = SignalSessionManager(
            keyStore, SignalHiltModule.provideSignalApi(graph.retrofit), graph.gson,
            GroupSignalHelper(keyStore, graph.securePreferences), GroupAesGcmHelper(), graph.retrofit.create(GroupApi::class.java),
        )
        val messages = graph.db.messageDao()
        val conversations = graph.db.conversationDao()
        // Conversation c1 must exist, so the bridge has a row to update with the unread count and
        // subtitle.
        conversations.upsert(ConversationEntity("c1", "Bob", null, null, false, 0, null, false, false))
        val bus = SocketEventBus()
        SocketDbBridge(bus, messages, conversations, graph.db.decryptedMessageCacheDao(), signal, graph.gson, graph.melletiaRepository).start()
        val parser = SocketEventParser()
        // Builds a message:received event with a fixed createdAt in epoch milliseconds; the parser
        // must return non-null.
        fun received(id: String, conversationId: String) = parser.parse(
            "message:received",
            JSONObject("""{"id":"$id","conversationId":"$conversationId","senderId":"bob","content":"olá","createdAt":1767225600000}"""),
        )!!

        withTimeout(10_000) {
            // The bridge collects on its own thread; a first message in another conversation shows it listens.
            while (messages.findById("probe") == null) { bus.publish(received("probe", "c0")); delay(20) }
            // Sent only after the probe has landed, so the bridge is known to be collecting.
            bus.publish(received("m1", "c1"))
            // The read event's readAt is 60 000 ms after the message's createdAt.
            bus.publish(parser.parse("message:read", mapOf("messageId" to "m1", "conversationId" to "c1", "readBy" to "ana", "readAt" to 1767225660000L))!!)
            // Polls every 20 ms until the read receipt has reached the row.
            while (messages.findById("m1")?.readAt == null) delay(20)
        }

        val row = messages.findById("m1")!!
        assertEquals("olá", row.content)
        // The epoch-millis createdAt is stored as an ISO-8601 UTC string.
        assertEquals("2026-01-01T00:00:00Z", row.createdAt)
        // 60 000 ms later shows as one minute later in the stored string.
        assertEquals("2026-01-01T00:01:00Z", row.readAt)
        val conversation = conversations.findById("c1")!!
        // Only m1 counts, because the probes went to c0.
        assertEquals(1, conversation.unreadCount)
        assertEquals("olá", conversation.subtitle)
        assertEquals("2026-01-01T00:00:00Z", conversation.lastMessageAt)

        // A media message received live keeps its type, media key and size, and its view limit.
        bus.publish(parser.parse("message:received", JSONObject("""{"id":"m2","conversationId":"c1","senderId":"bob","messageType":"image","mediaUrl":"k.png","mediaType":"image","mediaSize":42,"viewLimit":1}"""))!!)
        withTimeout(10_000) { while (messages.findById("m2") == null) delay(20) }
        val media = messages.findById("m2")!!
        // mediaSize comes back as a Long and viewLimit as an Int.
        assertEquals(listOf("image", "k.png", 42L, 1), listOf(media.messageType, media.mediaUrl, media.mediaSize, media.viewLimit))
    }

    @Test
    fun listenersFollowTheSocketOfANewLogin() {
        val socket = MelletiaSocket()
        val manager = SocketConnectionManager(socket, SocketEventParser(), SocketEventBus())
        try {
            socket.connect("jwt-1", "u1")
            manager.attach()
            // Connecting again with another token, then attaching again, is the sequence whose
            // listeners the test checks.
            socket.connect("jwt-2", "u1")
            manager.attach()
            // The raw socket after the second connect must carry the message:received listener.
            assertTrue(socket.raw()!!.hasListeners("message:received"))
        } finally {
            // Disconnected in finally, so a failed assertion does not leave the socket connected.
            socket.disconnect()
        }
    }
}
