/*
 * Robolectric UI tests of the conversation list, run against StubServer, which is started once for
 * the class. The account `me` logs in through the UI, while peer accounts act only by API calls,
 * through a PeerSocket that records the events the peer receives, and through a SignalPeer that
 * encrypts messages the app must read. Each test makes fresh accounts and conversations, launches
 * MainActivity and then polls the UI or the server until the expected state shows. Later steps
 * therefore depend on the order of server writes and on when sockets connect.
 */
package com.melletia.app.chat

import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.test.core.app.ActivityScenario
import com.melletia.app.MainActivity
import com.melletia.app.testing.StubServer
import com.melletia.app.testing.api
import com.melletia.app.testing.loginThroughUi
import com.melletia.app.testing.newAccount
import com.melletia.app.testing.waitForTag
import com.melletia.app.testing.waitForText
import com.melletia.app.testing.waitLooping
import com.melletia.app.ui.screens.conversations.ArchivedConversationsTestTags
import com.melletia.app.ui.screens.conversations.ConversationsListTestTags
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ConversationsJobTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = StubServer.start()
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun listUpdatesLiveWhenThePeerWrites() {
        val me = newAccount("ana")
        val peer = newAccount("bruno")
        // The peer creates the conversation with me as participant; the id sits under
        // "conversation" then "id" in the response, and the casts throw if that shape differs.
        val conv = (api("POST", "conversations", mapOf("participantIds" to listOf(me.id)), peer.token)["conversation"] as Map<*, *>)["id"] as String
        // Posted before launch, so this message reaches the app through the first list load, not
        // through the socket.
        api("POST", "messages/$conv", mapOf("content" to "primeira"), peer.token)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.loginThroughUi(me)
            compose.waitForText("primeira")
            compose.waitForText(peer.username)
            // The peer socket is opened only now; waitOnline blocks until the server reports me
            // online, so the next post must reach the app as a live event rather than through a
            // reload.
            PeerSocket(peer).use { socket ->
                socket.waitOnline(me.id)
                api("POST", "messages/$conv", mapOf("content" to "segunda ao vivo"), peer.token)
                compose.waitForText("segunda ao vivo")
                // Two unread ("primeira" and "segunda ao vivo") give a node reading "2" whose
                // parent carries this conversation's badge tag.
                val badge = hasText("2") and hasParent(hasTestTag(ConversationsListTestTags.unreadBadgeTag(conv)))
                // useUnmergedTree is true so the badge's text node is matched on its own under the
                // tagged parent instead of merged into the row.
                compose.waitLooping { compose.onAllNodes(badge, true).fetchSemanticsNodes().isNotEmpty() }
                // Opening the chat reads both: the peer is told of each, and the badge goes.
                compose.onNodeWithTag(ConversationsListTestTags.rowTag(conv)).performClick()
                // received is a CopyOnWriteArrayList, so counting it here while the socket thread
                // appends does not throw.
                compose.waitLooping { socket.received.count { it.first == "message:read" } == 2 }
                // One that arrives while the chat is open is read as well.
                api("POST", "messages/$conv", mapOf("content" to "terceira com o chat aberto"), peer.token)
                // The count is cumulative: the two earlier reads plus the one for this message
                // make 3.
                compose.waitLooping { socket.received.count { it.first == "message:read" } == 3 }
                compose.onNodeWithContentDescription("Voltar às conversas").performClick()
                compose.waitForTag(ConversationsListTestTags.rowTag(conv))
                // Passes only when no node carries the badge tag at all, not merely when it shows
                // 0.
                compose.waitLooping { compose.onAllNodes(hasTestTag(ConversationsListTestTags.unreadBadgeTag(conv)), true).fetchSemanticsNodes().isEmpty() }
                // A conversation a new peer starts shows up live, with its text and a badge counting
                // its two first messages, and leaves the decrypted preview of the row already held.
                api("POST", "messages/$conv", mapOf("content" to SignalPeer(peer).encrypt(me.id, "a reunião passou para quinta")), peer.token)
                compose.waitForText("a reunião passou para quinta")
                val other = newAccount("carla")
                val started = (api("POST", "conversations", mapOf("participantIds" to listOf(me.id)), other.token)["conversation"] as Map<*, *>)["id"] as String
                // One SignalPeer encrypts both of Carla's messages, so the second reuses the
                // session the first one built.
                val carla = SignalPeer(other)
                api("POST", "messages/$started", mapOf("content" to carla.encrypt(me.id, "sou nova aqui")), other.token)
                api("POST", "messages/$started", mapOf("content" to carla.encrypt(me.id, "e trago novidades")), other.token)
                compose.waitForText("e trago novidades")
                // The badge must read 2 for the new conversation, one for each encrypted message.
                compose.waitLooping { compose.onAllNodes(hasText("2") and hasParent(hasTestTag(ConversationsListTestTags.unreadBadgeTag(started))), true).fetchSemanticsNodes().isNotEmpty() }
                // Checked again after the new row arrives, so the earlier conversation's decrypted
                // preview must still be shown.
                compose.waitForText("a reunião passou para quinta")
            }
        }
    }

    @Test
    fun archiveStaysOnRefreshAndSwipeUnarchives() {
        val me = newAccount("ana")
        val peer = newAccount("bruno")
        val conv = (api("POST", "conversations", mapOf("participantIds" to listOf(me.id)), peer.token)["conversation"] as Map<*, *>)["id"] as String
        api("POST", "messages/$conv", mapOf("content" to "para arquivar"), peer.token)
        // The "Arquivadas" row shows above a list that still has a conversation.
        val other = newAccount("carla")
        // The conversation is created without messages; it exists only so the main list is not
        // empty once the first one is archived.
        api("POST", "conversations", mapOf("participantIds" to listOf(me.id)), other.token)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.loginThroughUi(me)
            compose.waitForTag(ConversationsListTestTags.rowTag(conv))
            // A long press on the row opens the menu that holds the archive action.
            compose.onNodeWithTag(ConversationsListTestTags.rowTag(conv)).performTouchInput { longClick() }
            compose.onNodeWithText("Arquivar conversa").performClick()
            // The header's count reflects the one archived conversation.
            compose.waitForText("Arquivadas (1)")
            // The server's flag is polled through the API because the app's write can land after
            // the UI has already changed.
            compose.waitLooping { (api("GET", "conversations", token = me.token)["conversations"] as List<*>).any { (it as Map<*, *>)["is_archived"] == true } }
            compose.onNodeWithTag(ConversationsListTestTags.ARCHIVED_HEADER).performClick()
            compose.waitForTag(ArchivedConversationsTestTags.rowTag(conv))
            // Swiping right on the archived row unarchives it; as it was the only one, the empty
            // state follows.
            compose.onNodeWithTag(ArchivedConversationsTestTags.rowTag(conv)).performTouchInput { swipeRight() }
            compose.waitForTag(ArchivedConversationsTestTags.EMPTY_STATE)
            compose.onNodeWithTag(ArchivedConversationsTestTags.BACK_BUTTON).performClick()
            compose.waitForTag(ConversationsListTestTags.rowTag(conv))
            // The server must show no archived conversation for me.
            compose.waitLooping { (api("GET", "conversations", token = me.token)["conversations"] as List<*>).none { (it as Map<*, *>)["is_archived"] == true } }
        }
    }

    @Test
    fun newConversationWithAContactStartsEncrypted() {
        val me = newAccount("ana")
        val peer = newAccount("bruno")
        // Contacts are added in both directions so the peer appears in the new-conversation
        // picker.
        api("POST", "contacts", mapOf("contactId" to me.id), peer.token)
        api("POST", "contacts", mapOf("contactId" to peer.id), me.token)
        // Built before launch, so the peer's keys are on the server before the app fetches its
        // bundle.
        val signal = SignalPeer(peer)
        // Sets up WorkManager and a network with INTERNET capability, which the app checks before
        // sending.
        deviceUp()
        ActivityScenario.launch(MainActivity::class.java).use {
            // The socket opens before login so it is connected when the app's message is relayed.
            PeerSocket(peer).use { socket ->
                compose.loginThroughUi(me)
                compose.onNodeWithTag(ConversationsListTestTags.NEW_FAB).performClick()
                compose.waitForText("@${peer.username}")
                compose.onNodeWithText("@${peer.username}").performClick()
                compose.waitForTag("chat_message_input")
                compose.onNodeWithTag("chat_message_input").performTextInput("primeira mensagem")
                compose.onNodeWithTag("chat_send_button").performClick()
                compose.waitLooping { socket.has("message:received") }
                // The relayed content is the app's JSON envelope; decrypting it with me's address
                // proves the app encrypted to the peer's published bundle.
                val envelope = socket.received.first { it.first == "message:received" }.second.getString("content")
                assertEquals("primeira mensagem", signal.decrypt(me.id, envelope))
            }
        }
    }

    @Test
    fun searchFromTheListOpensTheChat() {
        val me = newAccount("ana")
        val peer = newAccount("bruno")
        val conv = (api("POST", "conversations", mapOf("participantIds" to listOf(me.id)), peer.token)["conversation"] as Map<*, *>)["id"] as String
        // These two plaintext messages are stored before launch; only the first contains the
        // search word.
        api("POST", "messages/$conv", mapOf("content" to "o código do cacifo é azul"), peer.token)
        api("POST", "messages/$conv", mapOf("content" to "outra coisa"), peer.token)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.loginThroughUi(me)
            // End-to-end encrypted: the server holds its ciphertext, only this device its text.
            PeerSocket(peer).use { it.waitOnline(me.id) }
            api("POST", "messages/$conv", mapOf("content" to SignalPeer(peer).encrypt(me.id, "o cacifo novo é o 12")), peer.token)
            // The peer's message is shown only after this device decrypts it, so it can be found
            // only by a local search.
            compose.waitForText("o cacifo novo é o 12")
            compose.onNodeWithTag(ConversationsListTestTags.SEARCH_FIELD).performClick()
            compose.onNodeWithTag("conversations_search_input").performTextInput("cacifo")
            ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS) // the search's debounce
            // The search results must include both the older plaintext match and the decrypted
            // one.
            compose.waitForText("o código do cacifo é azul")
            compose.waitForText("o cacifo novo é o 12")
            compose.onNodeWithText("o código do cacifo é azul").performClick()
            compose.waitForTag("chat_message_list")
            // Tapping a result opens that conversation, whose history also shows the message that
            // did not match.
            compose.waitForText("outra coisa")
        }
    }
}
