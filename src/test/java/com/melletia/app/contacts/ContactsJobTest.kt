/*
 * Drives the app's Contacts tab end to end under Robolectric, against a stub server started once
 * for the class. Each test first sets up accounts and server state through `api` calls, then
 * launches `MainActivity`, logs in and works the Compose UI by test tags and visible text. Finally
 * it checks the outcome by querying the server again. Private helpers wrap the repeated steps,
 * most of them by polling through `until`: opening the tab, scrolling the contact list, waiting
 * out snackbars, and reading the text of a share sheet. `Phonebook` is a fake contacts provider,
 * and its static `rows` must be set before a test registers it.
 */
package com.melletia.app.contacts

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.provider.ContactsContract
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.melletia.app.MainActivity
import com.melletia.app.testing.waitLooping
import com.melletia.app.testing.Account
import com.melletia.app.testing.StubServer
import com.melletia.app.testing.api
import com.melletia.app.testing.befriend
import com.melletia.app.testing.loginThroughUi
import com.melletia.app.testing.newAccount
import com.melletia.app.testing.waitForTag
import com.melletia.app.testing.waitForText
import com.melletia.app.ui.screens.main.MainScaffoldTestTags
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import com.melletia.app.ui.screens.conversations.ConversationsListTestTags
import org.robolectric.Robolectric
import org.signal.libsignal.protocol.IdentityKey
import org.signal.libsignal.protocol.IdentityKeyPair
import org.signal.libsignal.protocol.SessionBuilder
import org.signal.libsignal.protocol.SessionCipher
import org.signal.libsignal.protocol.SignalProtocolAddress
import org.signal.libsignal.protocol.ecc.ECPublicKey
import org.signal.libsignal.protocol.kem.KEMPublicKey
import org.signal.libsignal.protocol.state.PreKeyBundle
import org.signal.libsignal.protocol.state.impl.InMemorySignalProtocolStore
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContactsJobTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = StubServer.start()
    }

    /**
     * The rule starts no activity of its own; each test launches `MainActivity` through
     * `ActivityScenario`, and this rule only finds and drives that activity's Compose tree.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Reads the caller's contact list from the server as a list of maps. A reply without a
     * `contacts` list makes the cast throw, which fails the test.
     */
    private fun contactsOf(token: String) = (api("GET", "contacts", token = token)["contacts"] as List<*>).map { it as Map<*, *> }

    /**
     * Clicks the Contacts tab and blocks until the tab's requests header text is shown, so later
     * lookups run against a tab that has loaded.
     */
    private fun openContacts() {
        compose.onNodeWithTag(MainScaffoldTestTags.TAB_CONTACTS).performClick()
        compose.waitForText("Pedidos de contacto")
    }

    /** The text a share sheet the app opened carries. */
    private fun sharedText(): String {
        // `nextStartedActivity` removes the intent it returns from Robolectric's record of started
        // intents, so each call reads the next share that was opened.
        val chooser = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        // A chooser intent carries the real share in `EXTRA_INTENT`, so that inner intent is read
        // when present; otherwise the started intent itself is read. A missing text gives an empty
        // string.
        @Suppress("DEPRECATION")
        return (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: chooser).getStringExtra(Intent.EXTRA_TEXT).orEmpty()
    }

    /**
     * Polls `condition` through `waitLooping`; the helpers below rely on it to wait for UI or
     * server state that changes asynchronously.
     */
    private fun until(condition: () -> Boolean) = compose.waitLooping(condition = condition)

    /** Opens a contact's row from the Contacts list, scrolling the list to it. */
    private fun scrollToRow(id: String) =
        until { runCatching { compose.onNodeWithTag("contacts_list").performScrollToNode(hasTestTag("contacts_row_$id")) }.isSuccess }

    /**
     * Opens a contact's detail screen; the row is scrolled into view first so the click lands on a
     * composed node.
     */
    private fun openRow(id: String) {
        scrollToRow(id)
        compose.onNodeWithTag("contacts_row_$id").performClick()
    }

    /** Waits for a snackbar with [text] and for it to go (it covers the screen's bottom). */
    private fun snackbar(text: String) {
        // `true` searches the unmerged semantics tree. The wait ends only when no node contains
        // `text`, so the next click is not blocked by the snackbar.
        compose.waitForText(text)
        until { compose.onAllNodes(hasText(text, substring = true), true).fetchSemanticsNodes().isEmpty() }
    }

    /**
     * Matches `text` only inside a dialog. This tells a confirm button apart from a button with
     * the same label on the screen below it.
     */
    private fun inDialog(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(isDialog()))

    @Test
    fun listSearchAddFavouriteAndFilters() {
        // Bruno sends Ana a request before the UI starts, so the requests row should show a count
        // of 1.
        val me = newAccount("ana")
        val bruno = newAccount("bruno")
        api("POST", "contacts", mapOf("contactId" to me.id), bruno.token)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.loginThroughUi(me)
            openContacts()
            // The requests row must show the text "1", which proves the pending request reached
            // the list.
            until { compose.onAllNodes(hasTestTag("contacts_requests_row") and hasText("1")).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithTag("contacts_search_field").performTextInput(bruno.username)
            // Searching by Bruno's username must show an add button tagged with his id before it
            // can be clicked.
            compose.waitForTag("contacts_add_${bruno.id}")
            compose.onNodeWithTag("contacts_add_${bruno.id}").performClick()
            scrollToRow(bruno.id)
            compose.onNodeWithTag("contacts_favorite_${bruno.id}").performClick()
            // The star is checked on the server; `single()` also asserts that Ana has exactly one
            // contact.
            until { contactsOf(me.token).single()["is_favorite"] == true }
            compose.onNodeWithTag("contacts_filter_favorites").performClick()
            compose.waitForTag("contacts_row_${bruno.id}")
            compose.onNodeWithTag("contacts_filter_blocked").performClick()
            // Under the blocked filter the unblocked Bruno must disappear within five seconds.
            compose.waitUntil(5_000) { compose.onAllNodesWithTag("contacts_row_${bruno.id}").fetchSemanticsNodes().isEmpty() }
        }
        // Bruno's own list must then hold exactly Ana.
        assertEquals(me.id, contactsOf(bruno.token).single()["id"])
    }

    @Test
    fun acceptAndRejectRequests() {
        val me = newAccount("ana")
        val bruno = newAccount("bruno")
        val carla = newAccount("carla")
        // The request ids from the server build the per-request tags of the accept and reject
        // buttons.
        val fromBruno = api("POST", "contacts", mapOf("contactId" to me.id), bruno.token)["request_id"]
        val fromCarla = api("POST", "contacts", mapOf("contactId" to me.id), carla.token)["request_id"]
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.loginThroughUi(me)
            openContacts()
            compose.onNodeWithTag("contacts_requests_row").performClick()
            compose.waitForTag("contact_request_accept_$fromBruno")
            compose.onNodeWithTag("contact_request_accept_$fromBruno").performClick()
            // Waits until the accepted request leaves the list before rejecting the other one, so
            // the two actions don't overlap.
            until { compose.onAllNodesWithTag("contact_request_accept_$fromBruno").fetchSemanticsNodes().isEmpty() }
            compose.waitForTag("contact_request_reject_$fromCarla")
            compose.onNodeWithTag("contact_request_reject_$fromCarla").performClick()
            until { compose.onAllNodesWithTag("contact_request_reject_$fromCarla").fetchSemanticsNodes().isEmpty() }
        }
        // Only the accepted sender becomes a contact. No requests stay pending, and the rejected
        // sender has no contacts.
        assertEquals(listOf(bruno.id), contactsOf(me.token).map { it["id"] })
        assertEquals(emptyList<Any>(), api("GET", "contacts/requests", token = me.token)["requests"])
        assertEquals(emptyList<Any>(), contactsOf(carla.token))
    }

    @Test
    fun contactDetailActions() {
        val me = newAccount("ana")
        val bruno = newAccount("bruno")
        val carla = newAccount("carla")
        befriend(me, bruno)
        befriend(me, carla)
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // Grants location permission and feeds the shadow `LocationManager` a fresh GPS fix. The
        // share-location step reads this fix, and the test later checks its latitude of 38.7223 on
        // the server.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = app.getSystemService(LocationManager::class.java)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 38.7223; longitude = -9.1393; accuracy = 5f; time = System.currentTimeMillis()
        })
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.loginThroughUi(me)
            openContacts()
            // Remove Carla.
            openRow(carla.id)
            compose.waitForText("Remover contacto")
            // The first "Remover" is the screen button; it opens a dialog whose own "Remover"
            // button, found by `inDialog`, confirms.
            compose.onNodeWithText("Remover").performScrollTo().performClick()
            inDialog("Remover").performClick()
            // Removal is confirmed when the server list holds only Bruno.
            until { contactsOf(me.token).map { it["id"] } == listOf(bruno.id) }
            openRow(bruno.id)
            compose.waitForTag("contact_detail_nickname_row")
            compose.onNodeWithTag("contact_detail_nickname_row").performScrollTo().performClick()
            compose.onNodeWithTag("contact_nickname_field").performTextReplacement("Bruninho")
            compose.onNodeWithTag("contact_nickname_save").performClick()
            // The nickname is asserted only after the snackbar has gone, at which point the server
            // already holds "Bruninho".
            snackbar("Guardado: alcunha")
            assertEquals("Bruninho", contactsOf(me.token).single()["nickname"])

            compose.onNodeWithText("Reiniciar").performScrollTo().performClick()
            snackbar("Guardado: sessão")

            compose.onNodeWithText("Partilhar localização").performScrollTo().performClick()
            snackbar("Localização partilhada com")
            // Sharing the location creates a conversation that Bruno can see; `single()` asserts
            // there is exactly one. Its id then reads the location history.
            val conv = (api("GET", "conversations", token = bruno.token)["conversations"] as List<*>).single() as Map<*, *>
            val points = api("GET", "location/${conv["id"]}/history", token = bruno.token)["points"] as List<*>
            // The single point must carry the latitude set on the shadow location above.
            assertEquals(38.7223, (points.single() as Map<*, *>)["latitude"])

            compose.onNodeWithTag("contact_detail_blocked_toggle").performScrollTo().performClick()
            // Blocking asks for confirmation; the toggle is pressed twice, so the flag goes true
            // then back to false, and each change is waited for on the server.
            compose.onNodeWithTag("contact_block_confirm").performClick()
            until { contactsOf(me.token).single()["is_blocked"] == true }
            snackbar("Guardado: bloqueio")
            compose.onNodeWithTag("contact_detail_blocked_toggle").performScrollTo().performClick()
            compose.onNodeWithTag("contact_block_confirm").performClick()
            until { contactsOf(me.token).single()["is_blocked"] == false }
            snackbar("Guardado: bloqueio")

            // Message opens the chat in the Conversations tab; back in Contacts, Call starts a call.
            until { compose.onAllNodes(hasTestTag("contact_detail_chat_button") and androidx.compose.ui.test.isEnabled()).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithTag("contact_detail_chat_button").performScrollTo().performClick()
            compose.waitForTag("chat_message_input")
            // Unlike `openContacts`, this does not wait for the requests header; the next step
            // waits for the detail screen's call button instead.
            openContactsTabOnly()
            compose.waitForTag("contact_detail_call_button")
            compose.onNodeWithTag("contact_detail_call_button").performScrollTo().performClick()
            // Any of the three call-state texts counts as proof that the call started.
            until {
                listOf("A ligar", "A conectar", "Em chamada").any { t -> compose.onAllNodes(hasText(t, substring = true)).fetchSemanticsNodes().isNotEmpty() }
            }
        }
    }

    private fun openContactsTabOnly() = compose.onNodeWithTag(MainScaffoldTestTags.TAB_CONTACTS).performClick()

    @Test
    fun inviteByEmailAndByLink() {
        val me = newAccount("ana")
        val bruno = newAccount("bruno")
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.loginThroughUi(me)
            openContacts()
            compose.onNodeWithTag("contacts_invite_button").performClick()
            compose.onNodeWithTag("contacts_invite_field").performTextInput(bruno.email)
            // Inviting a registered user's email adds them at once.
            compose.onNodeWithTag("contacts_invite_send").performClick()
            compose.waitForText("foi adicionado aos contactos")
            // A `nanoTime`-based address is unique, so no account exists for it and the
            // unregistered-user branch of the dialog appears.
            compose.onNodeWithTag("contacts_invite_field").performTextReplacement("ninguem${System.nanoTime()}@example.org")
            compose.onNodeWithTag("contacts_invite_send").performClick()
            compose.waitForText("ainda não usa o Melletia")
            inDialog("Partilhar convite").performClick()
            assertTrue(sharedText().startsWith("melletia://invite/"))
            inDialog("Fechar").performClick()
            compose.onNodeWithTag("contacts_invite_link_button").performClick()
            // `peekNextStartedActivity` waits without consuming the intent, so `sharedText` can
            // still read it on the next line.
            until { shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).peekNextStartedActivity() != null }
            val link = sharedText()
            // The other party opens the shared link.
            api("POST", "contacts/invite-accept", mapOf("token" to link.removePrefix("melletia://invite/")), bruno.token)
        }
        val requests = api("GET", "contacts/requests", token = bruno.token)["requests"] as List<*>
        assertTrue(requests.isEmpty()) // the accepted link made them contacts, answering the request too
        assertEquals(listOf(bruno.id), contactsOf(me.token).map { it["id"] })
    }

    @Test
    fun acceptInviteLinkOpenedAsDeepLink() {
        val me = newAccount("ana")
        val bruno = newAccount("bruno")
        // Bruno creates the invite token on the server, so Ana is the one who opens it.
        val token = api("POST", "contacts/invite-link", emptyMap<String, Any>(), bruno.token)["token"]
        // The first launch only logs Ana in; the scenario closes before the deep link is sent.
        ActivityScenario.launch(MainActivity::class.java).use { compose.loginThroughUi(me) }
        // A `VIEW` intent aimed at `MainActivity` with the invite URI stands in for tapping the
        // link.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("melletia://invite/$token"))
            .setClass(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        ActivityScenario.launch<MainActivity>(link).use {
            compose.waitForTag(MainScaffoldTestTags.BOTTOM_BAR)
            openContacts()
            compose.waitForTag("contacts_row_${bruno.id}")
        }
        // Opening the link made Ana one of Bruno's contacts.
        assertEquals(listOf(me.id), contactsOf(bruno.token).map { it["id"] })
    }

    @Test
    fun myQrAndScanningAnothersQr() {
        val me = newAccount("ana")
        val bruno = newAccount("bruno")
        // Bruno's QR payload is typed into the scan field, so no camera is involved.
        val brunoQr = api("GET", "contacts/qr", token = bruno.token)["qr_data"] as String
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.loginThroughUi(me)
            openContacts()
            compose.onNodeWithTag("contacts_qr_button").performClick()
            compose.waitForText("Mostra este código a quem te quer adicionar")
            compose.onNodeWithTag("qr_scan_field").performTextInput(brunoQr)
            compose.onNodeWithTag("qr_scan_submit").performScrollTo().performClick()
            compose.waitForText("Contacto adicionado")
        }
        assertEquals(listOf(me.id), contactsOf(bruno.token).map { it["id"] })
    }

    @Test
    fun phonebookDiscoveryMatchesAndInvites() {
        val me = newAccount("ana")
        // Builds a phone number from the clock. With `nanoTime % 89_999_999` equal to 5, the
        // suffix is 10_000_005 and the number is "+351910000005". Any non-negative remainder keeps
        // the suffix at eight digits.
        val brunoPhone = "+3519" + (10_000_000 + System.nanoTime() % 89_999_999)
        api("POST", "auth/phone/request-code", mapOf("phone" to brunoPhone))
        // Takes the first six-digit run from the last message the stub server sent to that phone;
        // `!!` fails the test if there is no message or no code.
        val code = Regex("\\d{6}").find(StubServer.lastOutbound(brunoPhone)!!)!!.value
        // `bruno` pairs the session token (`first`) with the user id (`second`).
        val bruno = (api("POST", "auth/phone/verify", mapOf("phone" to brunoPhone, "code" to code))).let { it["token"] as String to (it["user"] as Map<*, *>)["id"] as String }
        // A non-negative remainder gives a last digit from 0 to 9, as in "+351 930 000 007".
        val stranger = "+351 930 000 00" + (System.nanoTime() % 10)
        // Rows must be set before the provider serves any query. `setupContentProvider` registers
        // `Phonebook` under the contacts authority, so the app's phonebook reads reach it.
        Phonebook.rows = listOf("Bruno" to brunoPhone, "Zé" to stranger)
        Robolectric.setupContentProvider(Phonebook::class.java, ContactsContract.AUTHORITY)
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).grantPermissions(android.Manifest.permission.READ_CONTACTS)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.loginThroughUi(me)
            openContacts()
            compose.onNodeWithTag("contacts_discovery_row").performClick()
            compose.waitForTag("discovery_sync_button")
            compose.onNodeWithTag("discovery_sync_button").performClick()
            compose.waitForTag("discovery_matched_${bruno.second}")
            // The unmatched tag uses the number stripped to digits and '+'. For example, "+351 930
            // 000 007" becomes "+351930000007".
            compose.waitForTag("discovery_unmatched_${stranger.filter { it.isDigit() || it == '+' }}")
            // A matched number must not also be listed as unmatched.
            assertTrue(compose.onAllNodesWithTag("discovery_unmatched_$brunoPhone").fetchSemanticsNodes().isEmpty())
            // `onNode` requires exactly one match, so there must be exactly one button whose
            // description contains "Adicionar"; clicking it sends Bruno a request.
            compose.onNode(androidx.compose.ui.test.hasContentDescription("Adicionar", substring = true)).performClick()
            until { (api("GET", "contacts/requests", token = bruno.first)["requests"] as List<*>).size == 1 }
        }
    }

    /** The other party's Signal device, with a fresh identity: sends [text] to [to] as a pre-key message. */
    private fun sendSignalMessage(from: Account, to: Account, conv: String, text: String) {
        // Fetches the recipient's published pre-key bundle, with keys as Base64 strings.
        val b = api("GET", "signal/prekey-bundle/${to.id}", token = from.token)
        fun key(v: Any?) = java.util.Base64.getDecoder().decode(v as String)
        // The decoded reply's numbers are cast to `Double`, then converted to `Int`.
        fun int(v: Any?) = (v as Double).toInt()
        val spk = b["signedPreKey"] as Map<*, *>
        val pre = b["preKey"] as Map<*, *>?
        val bundle = PreKeyBundle(
            int(b["registrationId"]), 1, pre?.let { int(it["keyId"]) } ?: -1, pre?.let { ECPublicKey(key(it["publicKey"])) },
            int(spk["keyId"]), ECPublicKey(key(spk["publicKey"])), key(spk["signature"]), IdentityKey(key(b["identityKey"])),
            int(b["kyberPreKeyId"]), KEMPublicKey(key(b["kyberPreKeyPublic"])), key(b["kyberPreKeySignature"]),
        )
        // A new identity key pair is generated on every call. A second call therefore reaches the
        // recipient as the same sender with a different identity.
        val device = InMemorySignalProtocolStore(IdentityKeyPair.generate(), 4321)
        val address = SignalProtocolAddress(to.id, 1)
        // Processing the bundle starts a session. With no reply received yet, the encrypted
        // message is a pre-key message.
        SessionBuilder(device, address).process(bundle)
        val message = SessionCipher(device, address).encrypt(text.toByteArray())
        // The envelope holds the message type and the Base64 ciphertext. Its JSON form is posted
        // as the message `content`.
        val envelope = mapOf("type" to message.type, "body" to java.util.Base64.getEncoder().encodeToString(message.serialize()))
        api("POST", "messages/$conv", mapOf("content" to com.google.gson.Gson().toJson(envelope)), from.token)
    }

    @Test
    fun safetyNumberAndIdentityChangeWarning() {
        val me = newAccount("ana")
        val bruno = newAccount("bruno")
        befriend(me, bruno)
        // Signing in publishes my keys; then Bruno writes, and I open the app again.
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.loginThroughUi(me)
            // Waits until Ana's bundle can be fetched, which shows her keys reached the server
            // before Bruno encrypts to them.
            until { runCatching { api("GET", "signal/prekey-bundle/${me.id}", token = bruno.token) }.isSuccess }
        }
        // Bruno creates the conversation with Ana, and its id is where both messages are posted.
        val conv = (api("POST", "conversations", mapOf("participantIds" to listOf(me.id)), bruno.token)["conversation"] as Map<*, *>)["id"] as String
        sendSignalMessage(bruno, me, conv, "Olá cifrado")
        ActivityScenario.launch(MainActivity::class.java).use {
            // Reading the message learns Bruno's identity key.
            compose.waitForTag(ConversationsListTestTags.rowTag(conv))
            compose.onNodeWithTag(ConversationsListTestTags.rowTag(conv)).performClick()
            compose.waitForText("Olá cifrado")
            openContacts()
            openRow(bruno.id)
            compose.onNodeWithTag("contact_detail_safety_number_row").performScrollTo().performClick()
            compose.waitForTag("safety_number_digits")
            // Bruno's device now has a new identity.
            sendSignalMessage(bruno, me, conv, "Telemóvel novo")
            compose.waitForTag("safety_number_changed")
        }
    }
}


/** The device's phonebook for phone discovery: one phone row per (name, number). */
class Phonebook : ContentProvider() {
    /**
     * Static, so a test can set the rows before Robolectric creates the provider. The value stays
     * set for later tests in the same process.
     */
    companion object { var rows: List<Pair<String, String>> = emptyList() }
    /**
     * Ignores the uri, projection, selection and sort order; every query returns all `rows` under
     * the phone display-name and number columns.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
        MatrixCursor(arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER))
            .apply { rows.forEach { (name, number) -> addRow(arrayOf(name, number)) } }
    /**
     * Returning true reports a successful start; the provider holds no state of its own to set up.
     */
    override fun onCreate() = true
    /**
     * The write and type methods do nothing; inserts and type lookups return null, and deletes and
     * updates report 0 rows.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}
