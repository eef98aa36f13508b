/*
 * Follows a stored session from start to end. A stored session opens home. A token revoked on the
 * server while the app runs sends the user to the landing screen with the session-expired toast.
 * Logout and account deletion end the session, and the next account signed in on the device sees
 * none of the earlier account's conversations and publishes a different Signal identity. Another
 * test checks that pre-keys the server refuses are not kept in the local store.
 */
package com.melletia.app.account

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.melletia.app.MainActivity
import com.melletia.app.R
import com.melletia.app.crypto.signal.PreKeyReplenishWorker
import com.melletia.app.crypto.signal.SignalKeyStore
import com.melletia.app.crypto.signal.SignalTrustEventBus
import com.melletia.app.data.local.SecurePreferences
import com.melletia.app.ui.screens.main.MainScaffoldTestTags
import com.melletia.app.testing.Account
import com.melletia.app.testing.StubServer
import com.melletia.app.testing.api
import com.melletia.app.testing.enableTwoFactor
import com.melletia.app.testing.totp
import com.melletia.app.testing.loginThroughUi
import com.melletia.app.testing.newAccount
import com.melletia.app.testing.storeSession
import com.melletia.app.testing.waitForServer
import com.melletia.app.testing.waitForTag
import com.melletia.app.testing.waitForText
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import org.signal.libsignal.protocol.IdentityKeyPair
import org.signal.libsignal.protocol.ecc.ECKeyPair
import org.signal.libsignal.protocol.state.SignedPreKeyRecord

/** The account's stored session, from start to its end. */
@RunWith(RobolectricTestRunner::class)
class SessionJobTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = StubServer.start()
    }

    /**
     * A getter, so every use reads the current application context.
     */
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun storedSessionOpensHome() {
        storeSession(newAccount())
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForTag(MainScaffoldTestTags.BOTTOM_BAR)
        }
    }

    @Test
    fun revokedSessionLogsOutWithToast() {
        val account = newAccount()
        storeSession(account)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForTag(MainScaffoldTestTags.BOTTOM_BAR)
            // Revokes the app's token from outside while home is showing.
            api("POST", "auth/logout", emptyMap<String, String>(), account.token)
            // Switching tabs makes the app act again after the revocation.
            compose.onNodeWithTag(MainScaffoldTestTags.TAB_CONTACTS).performClick()
            compose.waitForText("Entrar")
            // The toast may come after the landing screen, so this polls for up to 10 seconds.
            compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() != null }
            // Compared with the string resource, so the check follows the app's text for the
            // running locale.
            assertEquals(context.getString(R.string.session_expired_toast), ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun preKeysTheServerRefusedAreNotKeptAsStock() {
        val account = newAccount()
        storeSession(account)
        // Logged out before the upload, so the server refuses the replenishment.
        api("POST", "auth/logout", emptyMap<String, String>(), account.token)
        val store = SignalKeyStore(context, SignalTrustEventBus())
        val identity = IdentityKeyPair.generate()
        // Gives the store a local identity with registration id 1. On the next lines it also gets
        // signed pre-key 1, whose signature is made with that identity's private key over the
        // serialized public key.
        store.saveLocalIdentity(identity, 1)
        val signed = ECKeyPair.generate()
        store.storeSignedPreKey(1, SignedPreKeyRecord(1, 0, signed, identity.privateKey.calculateSignature(signed.publicKey.serialize())))
        // Hilt's entry point supplies the app graph's replenisher, the one PreKeyReplenishWorker's
        // entry point exposes.
        val replenisher = EntryPointAccessors.fromApplication(context, PreKeyReplenishWorker.WorkerEntryPoint::class.java).preKeyReplenisher()
        // The worker sees the failure and retries; with the batch still stored it would find the stock full.
        assertTrue(runCatching { runBlocking { replenisher.maybeReplenish() } }.isFailure)
        // A sum of zero means neither ordinary nor Kyber pre-keys from the refused batch stayed in
        // the store.
        assertEquals(0, store.countPreKeys() + store.countKyberPreKeys())
    }

    /**
     * Logs out from the settings tab and waits for the landing screen's Entrar.
     */
    private fun logout() {
        compose.onNodeWithTag(MainScaffoldTestTags.TAB_SETTINGS).performClick()
        compose.waitForTag("settings_logout_button")
        compose.onNodeWithTag("settings_logout_button").performScrollTo().performClick()
        compose.waitForText("Entrar")
    }

    /** The Signal identity key [account]'s devices published, once there is one. */
    private fun publishedIdentity(account: Account, asker: Account): String {
        var identity: String? = null
        // Failed requests count as not published yet. The asker's token authorizes the bundle
        // lookup, and the poll ends once identityKey is a string.
        compose.waitForServer { identity = runCatching { api("GET", "signal/prekey-bundle/${account.id}", token = asker.token)["identityKey"] as String }.getOrNull(); identity != null }
        // identity is set whenever the condition above held, which is what ends the wait.
        return identity!!
    }

    @Test
    fun logoutFromSettingsEndsTheSession() {
        val account = newAccount()
        val next = newAccount("next")
        // Each account has a conversation of its own.
        val peer = newAccount("peer")
        val nextPeer = newAccount("other")
        // The peer starts the conversation, so it exists on the server before the app first loads.
        api("POST", "conversations", mapOf("participantIds" to listOf(account.id)), peer.token)
        api("POST", "conversations", mapOf("participantIds" to listOf(next.id)), nextPeer.token)
        storeSession(account)
        ActivityScenario.launch(MainActivity::class.java).use {
            // The peer's name in the list shows the conversations have loaded.
            compose.waitForText(peer.username)
            // Taken before logout to compare with the next account's identity.
            val identity = publishedIdentity(account, peer)
            logout()
            assertNull(SecurePreferences(context).jwtToken)
            // A fresh login through the API, made only to list sessions.
            val sessions = api("POST", "auth/login", mapOf("email" to account.email, "password" to account.password))["token"] as String
            // Only this new session remains, so the app's logout ended its session on the server.
            assertEquals(1, (api("GET", "auth/sessions", token = sessions)["sessions"] as List<*>).size)
            // The next account on this device sees only its own conversations and has its own Signal identity.
            compose.loginThroughUi(next)
            compose.waitForText(nextPeer.username)
            // A substring match over the unmerged tree also catches the name inside longer texts.
            assertTrue(compose.onAllNodes(hasText(peer.username, substring = true), useUnmergedTree = true).fetchSemanticsNodes().isEmpty())
            assertNotEquals(identity, publishedIdentity(next, nextPeer))
            // The first account, back, gets its conversations from the server.
            logout()
            compose.loginThroughUi(account)
            compose.waitForText(peer.username)
        }
    }

    @Test
    fun deleteAccountSendsTheTwoFactorCode() {
        val account = newAccount()
        // Only the TOTP secret is used; the backup codes are ignored.
        val (secret, _) = enableTwoFactor(account)
        val peer = newAccount("peer")
        val next = newAccount("next")
        val nextPeer = newAccount("other")
        api("POST", "conversations", mapOf("participantIds" to listOf(account.id)), peer.token)
        api("POST", "conversations", mapOf("participantIds" to listOf(next.id)), nextPeer.token)
        storeSession(account)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText(peer.username)
            compose.onNodeWithTag(MainScaffoldTestTags.TAB_SETTINGS).performClick()
            compose.waitForText("Apagar conta")
            compose.onNodeWithText("Apagar conta").performScrollTo().performClick()
            compose.waitForText("APAGAR MINHA CONTA")
            // The confirmation field is the text field showing APAGAR.
            compose.onNode(hasSetTextAction() and hasText("APAGAR")).performTextInput("APAGAR")
            // A wrong password shows the server's refusal and keeps the session.
            compose.onNode(hasSetTextAction() and hasText("Palavra-passe")).performTextInput("errada")
            compose.onNodeWithText("APAGAR MINHA CONTA").performScrollTo().performClick()
            compose.waitForText("Palavra-passe incorrecta")
            // The password field is now the only text field whose text lacks APAGAR, since it
            // holds the wrong password.
            compose.onNode(hasSetTextAction() and !hasText("APAGAR")).performTextReplacement(account.password)
            compose.onNodeWithText("APAGAR MINHA CONTA").performScrollTo().performClick()
            compose.waitForText("Confirmar e apagar")
            // totp(secret) gives the code for the current time, typed into the field showing
            // 000000.
            compose.onNode(hasSetTextAction() and hasText("000000")).performTextInput(totp(secret))
            compose.onNodeWithText("Confirmar e apagar").performClick()
            compose.waitForText("Entrar")
            // The next account on this device sees nothing of the deleted one.
            compose.loginThroughUi(next)
            compose.waitForText(nextPeer.username)
            assertTrue(compose.onAllNodes(hasText(peer.username, substring = true), useUnmergedTree = true).fetchSemanticsNodes().isEmpty())
        }
        // After deletion, the old credentials must fail to log in.
        assertFalse(runCatching { api("POST", "auth/login", mapOf("email" to account.email, "password" to account.password)) }.isSuccess)
    }
}
