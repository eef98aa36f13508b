/*
 * Tests chat end to end against StubServer. Each test gets two accounts and a conversation the
 * peer creates; inChat logs the app in, has the peer write a first message and opens the chat
 * before the test's steps run. The peer acts in three ways: REST calls through api with content
 * sealed by SignalPeer, a PeerSocket that records the events the server pushes to it and emits its
 * own, and direct uploads for media. Assertions check both sides: what the UI shows, and what the
 * peer's socket got or the server stores. Decrypting with signal or MediaCipher confirms the
 * server holds only ciphertext.
 */
package com.melletia.app.chat

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTouchInput
import android.content.ClipboardManager
import android.content.Context
import androidx.test.core.app.ActivityScenario
import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.melletia.app.di.NetworkModule
import com.melletia.app.media.MediaCipher
import com.melletia.app.testing.account
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL
import androidx.test.core.app.ApplicationProvider
import com.melletia.app.MainActivity
import com.melletia.app.testing.StubServer
import com.melletia.app.testing.api
import com.melletia.app.testing.loginThroughUi
import com.melletia.app.testing.newAccount
import com.melletia.app.testing.waitForTag
import com.melletia.app.testing.waitForText
import com.melletia.app.testing.waitLooping
import com.melletia.app.ui.screens.conversations.ConversationsListTestTags
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The default screen is 400 by 800 dp; messageActionsReachThePeer overrides it with a narrower
 * one.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class ChatJobTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = StubServer.start()
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    private val me = newAccount("ana")
    private val peer = newAccount("bruno")
    /**
     * The peer creates the conversation with me as participant when the instance is built, so each
     * test starts with a fresh conversation; its id is read from the "conversation" object.
     */
    private val conv = (api("POST", "conversations", mapOf("participantIds" to listOf(me.id)), peer.token)["conversation"] as Map<*, *>)["id"] as String

    /**
     * SignalPeer seals the peer's texts for me.id and opens what the app sends, so tests can both
     * write as the peer and read the app's ciphertext.
     */
    private val signal = SignalPeer(peer)

    /** The peer writes to the app's user, end-to-end encrypted as the app does it; the message's id. */
    private fun peerSays(text: String) = (api("POST", "messages/$conv", mapOf("content" to signal.encrypt(me.id, text)), peer.token)["message"] as Map<*, *>)["id"] as String
    /**
     * inChat sets this to the id of the peer's first message; tests compare replyToId and pinned
     * or unpinned messageId against it. It stays empty until inChat runs.
     */
    private var firstId = ""
    /**
     * Set inside inChat and used by tests to reach the activity for results and started intents;
     * it is only valid while the block runs.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    /** Logs in through the app, waits for its socket, lets the peer write and opens the conversation, then runs [block]. */
    private fun inChat(block: (PeerSocket) -> Unit) {
        deviceUp()
        ActivityScenario.launch(MainActivity::class.java).use {
            scenario = it
            // The peer's socket opens before the app logs in and closes after the block, so every
            // event during the test is recorded.
            PeerSocket(peer).use { socket ->
                compose.loginThroughUi(me)
                // The first message is sent only once the peer's socket sees the app's user
                // online.
                socket.waitOnline(me.id)
                firstId = peerSays("olá da outra parte")
                compose.waitForTag(ConversationsListTestTags.rowTag(conv))
                compose.onNodeWithTag(ConversationsListTestTags.rowTag(conv)).performClick()
                // Waiting for the first message's text proves the chat opened and decrypted it
                // before the test's own steps begin.
                compose.waitForText("olá da outra parte")
                block(socket)
            }
        }
    }

    @Test
    fun chatLoadsAndNewMessagesArriveLive() = inChat {
        peerSays("chegou agora")
        compose.waitForText("chegou agora")
        // The peer's edit, sealed as its sends are, shows as the new text
        api("PUT", "messages/$firstId", mapOf("content" to signal.encrypt(me.id, "olá corrigido")), peer.token)
        compose.waitForText("olá corrigido")
    }

    @Test
    fun sendTextKeepsTheDraftAndTellsThePeerWhoTypes() = inChat { socket ->
        compose.onNodeWithTag("chat_message_input").performTextInput("meio escrito")
        // The typing and draft debounces run on the main looper, whose clock moves only when told.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        // The peer must receive a typing:status event with isTyping true for me.id after the
        // debounce time has passed.
        compose.waitLooping { socket.has("typing:status") { it.optBoolean("isTyping") && it.optString("userId") == me.id } }
        compose.onNodeWithContentDescription("Voltar às conversas").performClick()
        // Leaving the chat with unsent text shows it as a draft in the conversation row.
        compose.waitForText("Rascunho: meio escrito")
        compose.onNodeWithTag(ConversationsListTestTags.rowTag(conv)).performClick()
        // Opening the chat again puts the draft back into the input field.
        compose.waitLooping { compose.onAllNodes(hasTestTag("chat_message_input") and hasText("meio escrito")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("chat_send_button").performClick()
        compose.waitLooping { socket.has("message:received") { it.optString("conversationId") == conv } }
        // The true second argument searches the unmerged tree, so the sent text is found on its
        // own node inside the message list.
        compose.waitLooping { compose.onAllNodes(hasText("meio escrito") and hasAnyAncestor(hasTestTag("chat_message_list")), true).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Voltar às conversas").performClick()
        compose.waitForTag(ConversationsListTestTags.rowTag(conv))
        // After the send, the row no longer shows a draft.
        compose.onNodeWithText("Rascunho:", substring = true, useUnmergedTree = true).assertDoesNotExist()
    }

    @Test
    fun messagesAreEndToEndEncrypted() = inChat { socket ->
        compose.onNodeWithTag("chat_message_input").performTextInput("resposta secreta")
        compose.onNodeWithTag("chat_send_button").performClick()
        compose.waitLooping { socket.has("message:received") { it.optString("conversationId") == conv } }
        // The latest message:received the peer got carries the sealed envelope, which the peer
        // decrypts back to the typed text.
        val envelope = socket.received.last { it.first == "message:received" }.second.getString("content")
        assertEquals("resposta secreta", signal.decrypt(me.id, envelope))
        val stored = (api("GET", "messages/$conv", token = peer.token)["messages"] as List<*>).map { (it as Map<*, *>)["content"] as String }
        // Neither the app's reply ("secreta") nor the peer's first message ("olá") is stored in
        // plain text on the server.
        assertTrue(stored.none { "secreta" in it || "olá" in it })
    }

    private fun actOn(text: String, action: String) {
        // Matching only text inside chat_message_list avoids the same words in the input or reply
        // preview; the long press opens the action menu, whose items are tagged
        // chat_action_<action>.
        compose.onNode(hasText(text) and hasAnyAncestor(hasTestTag("chat_message_list")), true).performTouchInput { longClick() }
        compose.waitForTag("chat_action_$action")
        compose.onNodeWithTag("chat_action_$action").performClick()
    }

    @Test
    fun mediaGoesEncryptedWithItsViewLimitAndTheOtherSideOpensIt() {
        // Carla's conversation with me exists before inChat logs in, so it is already listed as a
        // forward target.
        val carla = newAccount("carla") // the forward's target conversation, listed from sign-in
        val target = (api("POST", "conversations", mapOf("participantIds" to listOf(me.id)), carla.token)["conversation"] as Map<*, *>)["id"] as String
        inChat {
            // The admin sets the quota to 1800 before a 1500-byte file is sent; the send is then
            // expected to bring up chat_quota_banner.
            api("PATCH", "admin/users/${me.id}/quotas", mapOf("custom_storage_quota" to 1800), account(StubServer.ADMIN).token)
            // The cipher is built from the same secure preferences the app reads, which lets the
            // test decrypt what the app uploaded and encrypt as the app does.
            val cipher = MediaCipher(NetworkModule.provideSecurePreferences(ApplicationProvider.getApplicationContext()))
            // The 1500 bytes run 0 to 250 and repeat, giving a known plain file to compare
            // against.
            val plain = ByteArray(1500) { (it % 251).toByte() }
            compose.onNodeWithContentDescription("Anexar").performClick()
            compose.onNodeWithContentDescription("File").performClick()
            scenario.onActivity { act ->
                val shadow = shadowOf(act)
                val file = File(act.cacheDir, "nota.bin").apply { writeBytes(plain) }
                // The file picker's request gets a RESULT_OK reply whose data is a file URI in the
                // activity's cache.
                shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            }
            compose.onNodeWithText("1 vez").performClick()
            compose.onNode(hasText("Enviar") and hasAnyAncestor(isDialog())).performClick()
            compose.waitForTag("chat_quota_banner")
            val sent = (api("GET", "messages/$conv", token = peer.token)["messages"] as List<*>).map { it as Map<*, *> }.first { it["mediaUrl"] != null }
            // The view limit chosen as "1 vez" comes back from the server's JSON as 1.0.
            assertEquals(1.0, sent["viewLimit"])
            // The media URL endpoint gives a download address, whose raw bytes are what the server
            // stores.
            val stored = URL(api("GET", "media/${sent["mediaUrl"]}/url", token = peer.token)["url"] as String).readBytes()
            assertFalse(stored.contentEquals(plain))
            // The stored bytes differ from the plain file, yet decrypt to it with the conversation
            // id.
            assertArrayEquals(plain, cipher.decryptFile(stored, conv))

            // The other way: the peer's file for one view, encrypted as the app does it, opens decrypted in a viewer.
            val theirs = cipher.encryptFile("recibo".toByteArray(), conv)
            // The peer's upload follows the app's path: ask for an upload URL sized to the
            // ciphertext, PUT the bytes, confirm the key, then post a file message with that key
            // and a view limit of 1.
            val upload = api("POST", "media/upload-url", mapOf("filename" to "recibo.txt", "fileSize" to theirs.size), peer.token)
            OkHttpClient().newCall(Request.Builder().url(upload["uploadUrl"] as String).put(theirs.toRequestBody()).build()).execute().close()
            api("POST", "media/confirm", mapOf("mediaKey" to upload["key"]), peer.token)
            val id = (api("POST", "messages/$conv", mapOf("messageType" to "file", "mediaType" to "file", "mediaKey" to upload["key"], "viewLimit" to 1), peer.token)["message"] as Map<*, *>)["id"]
            compose.waitForText("Manter premido para visualizar")
            compose.onNodeWithText("Manter premido para visualizar", useUnmergedTree = true).performTouchInput { longClick() }
            // The long press must make the server count one view of the peer's file.
            compose.waitLooping { (api("GET", "messages/$conv", token = peer.token)["messages"] as List<*>).any { (it as Map<*, *>)["id"] == id && it["viewedCount"] == 1.0 } }
            compose.waitForTag("chat_media_file_$id")
            compose.onNodeWithTag("chat_media_file_$id", true).performClick()
            var opened: Intent? = null
            // The retry loop keeps taking the next started activity until it is an ACTION_VIEW
            // intent; its content URI reads back the decrypted "recibo".
            compose.waitLooping { scenario.onActivity { opened = shadowOf(it).nextStartedActivity }; opened?.action == Intent.ACTION_VIEW }
            assertEquals("recibo", ApplicationProvider.getApplicationContext<Context>().contentResolver.openInputStream(opened!!.data!!)!!.use { it.reader().readText() })

            // Forwarded, the app's file is stored for the target with the target's key: its peer and the app there open the original.
            api("PATCH", "admin/users/${me.id}/quotas", mapOf("custom_storage_quota" to 4000), account(StubServer.ADMIN).token)
            actOn("Ver uma vez", "forward") // the sender's label on its file
            // The checkbox picked is the one next to carla's name, so the forward goes to the
            // target conversation.
            compose.onNode(isToggleable() and hasAnySibling(hasText(carla.username)), true).performClick()
            compose.onNodeWithText("Encaminhar").performClick()
            var copy: Map<*, *>? = null
            // The loop retries until carla's conversation holds a message with media, the
            // forwarded copy.
            compose.waitLooping { copy = (api("GET", "messages/$target", token = carla.token)["messages"] as List<*>).map { it as Map<*, *> }.firstOrNull { it["mediaUrl"] != null }; copy != null }
            // The copy decrypts with the target conversation's id, not the source's, and yields
            // the original bytes.
            assertArrayEquals(plain, cipher.decryptFile(URL(api("GET", "media/${copy!!["mediaUrl"]}/url", token = carla.token)["url"] as String).readBytes(), target))
            compose.onNodeWithContentDescription("Voltar às conversas").performClick()
            compose.waitForTag(ConversationsListTestTags.rowTag(target))
            compose.onNodeWithTag(ConversationsListTestTags.rowTag(target)).performClick()
            compose.waitForTag("chat_media_file_${copy!!["id"]}")
            compose.onNodeWithTag("chat_media_file_${copy!!["id"]}", true).performClick()
            compose.waitLooping { scenario.onActivity { opened = shadowOf(it).nextStartedActivity }; opened?.action == Intent.ACTION_VIEW }
            // Opened by the app in the target conversation, the copy also reads back as the
            // original 1500 bytes.
            assertArrayEquals(plain, ApplicationProvider.getApplicationContext<Context>().contentResolver.openInputStream(opened!!.data!!)!!.use { it.readBytes() })
        }
    }

    @Test
    @Config(qualifiers = "w320dp-h800dp") // wider, a text field in a dialog never lets Compose idle (robolectric#8460)
    fun messageActionsReachThePeer() = inChat { socket ->
        fun got(event: String, test: (org.json.JSONObject) -> Boolean = { true }) = compose.waitLooping { socket.has(event, test) }
        actOn("olá da outra parte", "reply")
        compose.waitForTag("chat_reply_preview")
        compose.onNodeWithTag("chat_message_input").performTextInput("a minha resposta")
        compose.onNodeWithTag("chat_send_button").performClick()
        got("message:received") { it.optString("replyToId") == firstId }
        actOn("olá da outra parte", "react_👍")
        // The reaction event must list exactly one reaction after the single 👍.
        got("message:reaction") { it.getJSONArray("reactions").length() == 1 }
        actOn("olá da outra parte", "pin")
        got("message:pinned") { it.optString("messageId") == firstId }
        actOn("a minha resposta", "pin")
        // The second pin is of the app's own reply, so its messageId differs from firstId.
        got("message:pinned") { it.optString("messageId") != firstId }
        // Opened again, the chat reloads from the server: a message from this account's other device shows once it has
        api("POST", "messages/$conv", mapOf("content" to "de outro aparelho"), me.token)
        compose.onNodeWithContentDescription("Voltar às conversas").performClick()
        compose.waitForTag(ConversationsListTestTags.rowTag(conv))
        compose.onNodeWithTag(ConversationsListTestTags.rowTag(conv)).performClick()
        compose.waitForText("de outro aparelho")
        // The reaction count survives the reload, as shown by the "👍 1" label.
        compose.onNodeWithText("👍 1", useUnmergedTree = true).assertExists()
        // The pinned sheet lists what the server holds, and unpinning there reaches it
        compose.onNodeWithTag("chat_pinned_button").performClick()
        compose.waitForText("Desfixar")
        compose.onNodeWithText("Desfixar").performClick()
        // Unpinning from the sheet removes the app's reply, whose id is not firstId; the peer's
        // message stays pinned until the next action.
        got("message:unpinned") { it.optString("messageId") != firstId }
        actOn("olá da outra parte", "unpin")
        got("message:unpinned") { it.optString("messageId") == firstId }
        actOn("a minha resposta", "edit")
        compose.onNodeWithTag("chat_edit_field").performTextClearance()
        compose.onNodeWithTag("chat_edit_field").performTextInput("resposta editada")
        compose.onNodeWithTag("chat_edit_confirm").performClick()
        got("message:edited")
        // The edit reaches the peer sealed, and decrypts to the new text.
        assertEquals("resposta editada", signal.decrypt(me.id, socket.received.last { it.first == "message:edited" }.second.getString("content")))
        // The server holds no plain "editada" in any stored content.
        assertTrue((api("GET", "messages/$conv", token = peer.token)["messages"] as List<*>).none { "editada" in (it as Map<*, *>)["content"] as String })
        compose.waitForText("resposta editada")
        actOn("resposta editada", "forward")
        compose.waitForText("Encaminhar para")
        // The first checkbox in the forward dialog is taken, whichever conversation it belongs to.
        compose.onNode(isToggleable() and hasAnyAncestor(isDialog()), true).performClick()
        compose.onNodeWithText("Encaminhar").performClick()
        got("message:received") { !it.isNull("forwardedFrom") }
        // The forwarded copy is told apart from ordinary sends by a non-null forwardedFrom, and it
        // decrypts to the edited text.
        assertEquals("resposta editada", signal.decrypt(me.id, socket.received.last { it.first == "message:received" && !it.second.isNull("forwardedFrom") }.second.getString("content")))
        actOn("resposta editada", "delete")
        // The wait passes once fewer than two bubbles with that text remain in the list, so one
        // deletion is enough whether or not a forwarded copy is listed there.
        compose.waitLooping { compose.onAllNodes(hasText("resposta editada") and hasAnyAncestor(hasTestTag("chat_message_list")), true).fetchSemanticsNodes().size < 2 }
        actOn("olá da outra parte", "info")
        compose.waitForText("Informações da mensagem")
    }

    @Test
    fun selectionCopiesForwardsAndDeletesSeveral() = inChat { socket ->
        peerSays("segunda da outra parte")
        compose.waitForText("segunda da outra parte")
        // The select action starts selection mode on the first message; a long press on the second
        // then adds it.
        actOn("olá da outra parte", "select")
        compose.onNode(hasText("segunda da outra parte") and hasAnyAncestor(hasTestTag("chat_message_list")), true).performTouchInput { longClick() }
        compose.waitForTag("chat_selection_topbar")
        compose.onNodeWithTag("chat_selection_copy").performClick()
        val clipboard = ApplicationProvider.getApplicationContext<Context>().getSystemService(ClipboardManager::class.java)!!
        // The copy joins the selected texts with a newline, the first message before the second.
        assertEquals("olá da outra parte\nsegunda da outra parte", clipboard.primaryClip!!.getItemAt(0).text.toString())
        compose.onNodeWithTag("chat_selection_forward_all").performClick()
        compose.onNode(isToggleable() and hasAnyAncestor(isDialog()), true).performClick()
        compose.onNodeWithText("Encaminhar").performClick()
        // Forwarding all sends one message per selected item, so the peer must see two forwarded
        // receipts.
        compose.waitLooping { socket.received.count { it.first == "message:received" && !it.second.isNull("forwardedFrom") } == 2 }
        val forwarded = socket.received.filter { it.first == "message:received" && !it.second.isNull("forwardedFrom") }.map { signal.decrypt(me.id, it.second.getString("content")) }
        assertEquals(setOf("olá da outra parte", "segunda da outra parte"), forwarded.toSet())
        // Selection starts again with only the first message, which the bulk delete then removes.
        actOn("olá da outra parte", "select")
        compose.onNodeWithTag("chat_selection_delete").performClick()
        compose.onNodeWithTag("chat_bulk_delete_confirm").performClick()
        // The wait searches the whole unmerged tree, so the first message must be gone from every
        // node.
        compose.waitLooping { compose.onAllNodes(hasText("olá da outra parte"), true).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun inChatSearchFindsAMessage() = inChat {
        // This message is posted in plain text, while the next one is sealed, so the search below
        // has one of each.
        api("POST", "messages/$conv", mapOf("content" to "a senha do wifi é girassol"), peer.token)
        peerSays("o girassol vai cifrado")
        compose.waitForText("o girassol vai cifrado")
        compose.onNodeWithTag("chat_search_button").performClick()
        // The search field is the only text field other than the message input.
        compose.onNode(hasSetTextAction() and !hasTestTag("chat_message_input")).performTextInput("girassol")
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS) // the search's debounce
        // As the results take over, the unmatched first message leaves the screen.
        compose.waitLooping { compose.onAllNodes(hasText("olá da outra parte"), true).fetchSemanticsNodes().isEmpty() }
        // The server finds the plain one, this device the encrypted one, each listed once.
        compose.waitForText("2 resultados")
        compose.waitForText("a senha do wifi é girassol")
        compose.waitForText("o girassol vai cifrado")
    }

    @Test
    fun disappearingTimerIsSetOnTheServer() = inChat {
        compose.onNodeWithTag("chat_timer_button").performClick()
        compose.onNodeWithText("5 minutos").performClick()
        compose.onNodeWithText("Aplicar").performClick()
        // "5 minutos" must reach the server as a 300-second ttl.
        compose.waitLooping { api("GET", "messages/disappearing/$conv", token = peer.token)["ttl_seconds"] == 300.0 }
        // Every message in the conversation, including those already sent, must then have an
        // expiry.
        compose.waitLooping { (api("GET", "messages/$conv", token = peer.token)["messages"] as List<*>).all { (it as Map<*, *>)["expiresAt"] != null } }
    }

    @Test
    fun headerShowsPresenceTypingAndPatternsAndReceiptsUpdateLive() = inChat { socket ->
        compose.waitForText("online") // the peer was online before the chat opened
        // Closing the peer's socket takes it offline, and the header loses any "online" text.
        socket.close()
        compose.waitLooping { compose.onAllNodes(hasText("online", substring = true), true).fetchSemanticsNodes().isEmpty() }
        // A new socket brings the peer back online, and the header shows it again.
        PeerSocket(peer).use { again ->
            compose.waitForText("online")
            again.emit("typing:start", "conversationId" to conv)
            compose.waitForText("${peer.username} está a escrever…")
            // This plain message's content is expected to set off the suspicious-pattern warning
            // in the chat.
            api("POST", "messages/$conv", mapOf("content" to "urgente: envia-me o código que recebeste por sms"), peer.token)
            compose.waitForText("Padrão suspeito detectado")
            compose.onNodeWithTag("chat_message_input").performTextInput("já leste?")
            compose.onNodeWithTag("chat_send_button").performClick()
            compose.waitLooping { again.has("message:received") }
            // The delivered mark shows after the peer's socket has received the app's message.
            compose.waitForTag("chat_receipt_delivered")
            // The peer marks as read the messageId from the first message:received it got, which
            // should turn the receipt to read.
            again.emit("message:read", "messageId" to again.received.first { it.first == "message:received" }.second.getString("messageId"))
            compose.waitForTag("chat_receipt_read")
        }
    }

    @Test
    fun sendWithoutNetworkIsQueuedAndSentWhenItIsBack() = inChat { socket ->
        network(up = false)
        compose.onNodeWithTag("chat_message_input").performTextInput("enviada mais tarde")
        compose.onNodeWithTag("chat_send_button").performClick()
        // With the network down, the send is kept on the device and marked with a pending receipt.
        compose.waitForTag("chat_receipt_pending")
        network(up = true)
        compose.waitLooping { socket.has("message:received") }
        // Once the network is back, the queued text reaches the peer sealed and decrypts to what
        // was typed.
        assertEquals("enviada mais tarde", signal.decrypt(me.id, socket.received.first { it.first == "message:received" }.second.getString("content")))
        // The pending mark goes away after the queued message is sent.
        compose.waitLooping { compose.onAllNodes(hasTestTag("chat_receipt_pending"), true).fetchSemanticsNodes().isEmpty() }
    }
}
