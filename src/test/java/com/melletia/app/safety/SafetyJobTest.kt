/*
 * Drives the safety screens of the signed-in app end to end: panic mode, duress PIN, decoy
 * accounts, PIN lock hashes, paranoid mode and total wipe. Each test gets a fresh account logged
 * in through the UI by signedIn. It then opens a settings row and acts on Compose nodes. It checks
 * the outcome either on the server through api or on the device through shared preferences,
 * SecurePreferences or the Room database. Waits poll with 15 s limits, and the class-level hook
 * has the server running before any test.
 */
package com.melletia.app.safety

import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.melletia.app.AppEntryPoints
import com.melletia.app.data.local.SecurePreferences
import com.melletia.app.db.entity.DraftEntity
import com.melletia.app.testing.Account
import com.melletia.app.testing.StubServer
import com.melletia.app.testing.api
import com.melletia.app.testing.newAccount
import com.melletia.app.testing.openSettings
import com.melletia.app.testing.signedIn
import com.melletia.app.testing.waitForServer
import com.melletia.app.testing.waitForTag
import com.melletia.app.testing.waitForText
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// A phone-sized screen: the panic screen does not scroll.
@Config(qualifiers = "w411dp-h891dp")
@RunWith(RobolectricTestRunner::class)
class SafetyJobTest {
    /**
     * JUnit calls this static hook once before the first test, so every test's REST calls and
     * login find the server up.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = StubServer.start()
    }

    /**
     * The empty rule launches nothing itself; signedIn starts MainActivity through
     * ActivityScenario, and the rule only finds and drives its nodes.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The token defaults to the account's own; a test passes another one after logging in again,
     * as the panic test does after firing.
     */
    private fun get(a: Account, path: String, token: String = a.token) = api("GET", path, token = token)

    /** This device's Signal identity store holds no key any more. */
    private fun identityWiped() = ApplicationProvider.getApplicationContext<Context>()
        .getSharedPreferences("melletia_signal_identity", Context.MODE_PRIVATE).all.keys.none { !it.startsWith("__androidx_security_crypto") }

    /**
     * Unlike waitForText, which matches substrings, this needs the node's whole text, so a wait
     * for "Activa" is not met by an "Activar" button.
     */
    private fun waitForExactText(text: String) = compose.waitUntil(15_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun panicSetUpDisableAndFireWipesThisDevice() = compose.signedIn("pan") { a, _ ->
        compose.openSettings("Modo pânico")
        // The trigger count showing means the screen has loaded its status before any typing
        // starts.
        compose.waitForText("Disparos: 0")
        // A PIN with letters: the server's refusal shows, and a good PIN then sets it up.
        compose.onNode(hasSetTextAction()).performTextInput("12ab")
        compose.onNodeWithText("Activar modo pânico").performClick()
        // The server's HTTP status shows in the screen's error text.
        compose.waitForText("Erro: HTTP 400")
        compose.onNode(hasSetTextAction()).performTextReplacement("4321")
        compose.onNodeWithText("Activar modo pânico").performClick()
        // Polled on the server, because a screen change alone would not prove the request landed.
        compose.waitForServer { get(a, "panic/status")["enabled"] == true }
        // Turning it off and on again checks that both requests reach the server.
        compose.onNodeWithText("Desactivar modo pânico").performClick()
        compose.waitForServer { get(a, "panic/status")["enabled"] == false }
        compose.onNodeWithText("Activar modo pânico").performClick()
        compose.waitForText("Activo: true")
        // The identity keys are written some time after login, so the wipe check below only means
        // something once they exist.
        compose.waitForServer { !identityWiped() }
        compose.onNodeWithText("Disparar modo pânico agora").performClick()
        // The landing screen's "Entrar" button shows the app has left the signed-in state.
        compose.waitForText("Entrar")
        check(identityWiped())
        // A new REST login supplies a token for the status read below, independent of the app's
        // session.
        val again = api("POST", "auth/login", mapOf("email" to a.email, "password" to a.password))["token"] as String
        // Gson reads every JSON number as a Double, so one trigger compares as 1.0.
        check(get(a, "panic/status", again)["trigger_count"] == 1.0)
    }

    /**
     * prepare runs on the server before the app launches, so the normal PIN 1357 already exists
     * when the duress screen opens.
     */
    @Test
    fun duressPinConfigured() = compose.signedIn("dur", prepare = { api("POST", "panic/pin/setup-normal", mapOf("pin" to "1357"), it.token) }) { a, _ ->
        compose.openSettings("Conta de coacção")
        compose.waitForText("Inactivo")
        // The normal PIN can't be the duress PIN too: the server's refusal shows.
        compose.onNode(hasSetTextAction()).performTextInput("1357")
        compose.onNodeWithText("Guardar PIN de coacção").performClick()
        // 409 is the server's refusal of a duress PIN equal to the normal one.
        compose.waitForText("Erro: HTTP 409")
        compose.onNode(hasSetTextAction()).performTextInput("8642")
        compose.onNodeWithText("Guardar PIN de coacção").performClick()
        compose.waitForText("Activo (acção: wipe)")
        // The screen's status must agree with the server's duress state.
        check(get(a, "panic/duress/status")["enabled"] == true)
    }

    @Test
    fun decoyAccountsGenerateAndActivate() = compose.signedIn("dec") { a, _ ->
        compose.openSettings("Contas decoy")
        // The confirmation text below carries the count of three.
        compose.onNodeWithText("Gerar 3 contas decoy").performClick()
        compose.waitForText("3 contas decoy criadas")
        // Several "Activar" buttons are shown, one per decoy account; onFirst picks whichever
        // comes first.
        compose.onAllNodesWithText("Activar").onFirst().performClick()
        // An exact match is needed: a substring wait for "Activa" would already be met by the
        // "Activar" buttons.
        waitForExactText("Activa")
        val accounts = get(a, "panic/decoy")["accounts"] as List<*>
        // Three accounts exist, and exactly one of them is marked active.
        check(accounts.size == 3 && accounts.count { (it as Map<*, *>)["is_active"] == true } == 1)
    }

    @Test
    fun pinsSetAndRemoved() = compose.signedIn("pin") { a, _ ->
        compose.openSettings("PIN decoy")
        compose.waitForTag("pin_setup_screen")
        // Tags and status keys are built from kind, so "normal" uses normal_pin_input,
        // pin_save_normal and normalSet.
        for ((kind, pin) in listOf("normal" to "1357", "decoy" to "2468", "panic" to "9753")) {
            // performScrollTo brings fields lower on the screen into view before typing.
            compose.onNodeWithTag("${kind}_pin_input").performScrollTo().performTextInput(pin)
            compose.onNodeWithTag("pin_save_$kind").performScrollTo().performClick()
            compose.waitForServer { get(a, "panic/pin/status")["${kind}Set"] == true }
            // The snackbar saying so would cover the next button.
            compose.waitUntil(15_000) { compose.onAllNodes(hasText("guardado.", substring = true)).fetchSemanticsNodes().isEmpty() }
        }
        // The check that follows expects the first "Remover" button to belong to the decoy PIN.
        compose.onAllNodesWithText("Remover").onFirst().performScrollTo().performClick()
        compose.waitForServer { get(a, "panic/pin/status")["decoySet"] == false }
        // What the PIN lock reads at the next start: hashes, not the PINs.
        val prefs = SecurePreferences(ApplicationProvider.getApplicationContext())
        // The local preferences are polled: the lock must be on, the normal and panic hashes kept
        // and the decoy hash cleared.
        compose.waitForServer { prefs.pinLockEnabled && prefs.normalPinHash != null && prefs.decoyPinHash == null && prefs.panicPinHash != null }
        check(prefs.normalPinHash != "1357" && prefs.panicPinHash != "9753")
    }

    @Test
    fun paranoidToggleAndStats() = compose.signedIn("par") { a, _ ->
        compose.openSettings("Modo paranoico")
        // The switch appears only once the screen has loaded, so its presence is awaited first.
        compose.waitUntil(15_000) { compose.onAllNodes(isToggleable()).fetchSemanticsNodes().isNotEmpty() }
        // onNode fails unless exactly one toggleable node is on the screen.
        compose.onNode(isToggleable()).performClick()
        // The whole text must match, so a longer label that merely contains "Activo" does not end
        // the wait.
        waitForExactText("Activo")
        compose.waitForText("Mensagens já apagadas: 0")
        check(get(a, "paranoid/status")["enabled"] == true)
    }

    @Test
    fun totalWipeFromParanoidScreen() = compose.signedIn("wip") { a, _ ->
        val db = EntryPointAccessors.fromApplication(ApplicationProvider.getApplicationContext<Context>(), AppEntryPoints.ParanoidWipeEntryPoint::class.java).melletiaDatabase()
        // A draft left in a chat: the wipe takes every table.
        runBlocking { db.draftDao().upsert(DraftEntity("c1", "rascunho por enviar", 1L)) }
        // Waiting for the keys to exist keeps the post-wipe check from passing on a store that was
        // never filled.
        compose.waitForServer { !identityWiped() }
        compose.openSettings("Modo paranoico")
        compose.onNodeWithText("Apagar celular — destruição total irreversível").performScrollTo().performClick()
        // The wipe asks for confirmation before it runs.
        compose.onNodeWithText("Confirmar").performClick()
        compose.waitForText("Entrar")
        // Both the identity keys and the draft written above must be gone.
        check(identityWiped() && runBlocking { db.draftDao().observeAll().first() }.isEmpty())
        // The server logout carried the token: only the session registering made is left.
        check((get(a, "auth/sessions")["sessions"] as List<*>).size == 1)
    }

    @Test
    fun paranoidScreenFollowsSocketEvents() = compose.signedIn("obs") { a, _ ->
        compose.openSettings("Modo paranoico")
        waitForExactText("Inactivo")
        // Sent again until this device's socket, which connects after login, passes it on.
        compose.waitForServer {
            // Each poll sends enable again, so a request that arrived before the socket listened
            // is retried.
            api("POST", "paranoid/enable", emptyMap<String, String>(), token = a.token)
            // The wait ends once the screen shows the event's effect.
            compose.onAllNodesWithText("Activo").fetchSemanticsNodes().isNotEmpty()
        }
        // A disappearing message the user read goes: the server counts it wiped and tells the device.
        val peer = newAccount("par")
        // Gson gives nested objects as maps, so the id is read out of the conversation map.
        val conv = (api("POST", "conversations", mapOf("participantIds" to listOf(a.id)), peer.token)["conversation"] as Map<*, *>)["id"]
        // A one-second lifetime makes the message disappear soon after it is read.
        api("PUT", "messages/disappearing/$conv", mapOf("ttl_seconds" to 1), peer.token)
        val message = (api("POST", "messages/$conv", mapOf("content" to "lido e apagado"), peer.token)["message"] as Map<*, *>)["id"]
        // The message is marked read as the user, not as the sender.
        api("POST", "messages/$message/read", emptyMap<String, String>(), a.token)
        compose.waitForText("Mensagens já apagadas: 1")
        // Disable is sent once, because the socket is already known to pass events on.
        api("POST", "paranoid/disable", emptyMap<String, String>(), token = a.token)
        waitForExactText("Inactivo")
    }
}
