/*
 * Checks the main settings screen and several of its rows: the user's details, preference toggles,
 * the theme synced to the server, the manual, the debug log viewer and the seed-data action.
 * Server state is read back through users/me/preferences and the conversation and message
 * endpoints. The theme test also reads the activity window's status-bar appearance.
 */
package com.melletia.app.settings

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.core.view.WindowCompat
import com.melletia.app.chat.SignalPeer
import com.melletia.app.testing.Account
import com.melletia.app.testing.StubServer
import com.melletia.app.testing.api
import com.melletia.app.testing.newAccount
import com.melletia.app.testing.openSettings
import com.melletia.app.testing.signedIn
import com.melletia.app.testing.waitForServer
import com.melletia.app.testing.waitForTag
import com.melletia.app.testing.waitForText
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsJobTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = StubServer.start()
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The preferences object from the response, read fresh on each call.
     */
    private fun prefs(a: Account) = api("GET", "users/me/preferences", token = a.token)["preferences"] as Map<*, *>

    @Test
    fun settingsShowUserAndSyncToggles() = compose.signedIn("set") { a, _ ->
        compose.openSettings()
        // The account id appears on the settings screen.
        compose.waitForText(a.id)
        compose.waitForText("Membro")
        compose.onNodeWithText("Recibos de leitura").performScrollTo().performClick()
        compose.onNodeWithText("Detecção de padrões").performScrollTo().performClick()
        // Both toggles must have reached the server: read receipts false and pattern detection
        // "off".
        compose.waitForServer { prefs(a).let { it["readReceipts"] == false && it["patternDetection"] == "off" } }
        compose.onNodeWithText("Sessões activas").performScrollTo().performClick()
        // The session row opens a screen whose text includes this phrase.
        compose.waitForText("Revoga qualquer uma")
    }

    @Test
    fun themeModeIsAppliedAndSynced() = compose.signedIn("thm") { a, scenario ->
        val lightBars = {
            var light = false
            scenario.onActivity { light = WindowCompat.getInsetsController(it.window, it.window.decorView).isAppearanceLightStatusBars }
            light
        }
        compose.openSettings()
        // The status bars start light, before the dark theme is chosen.
        check(lightBars())
        // The chips scroll sideways in their row; the row's heading brings them into view.
        compose.onNodeWithText("Claro, escuro ou automático").performScrollTo()
        compose.onNodeWithText("Escuro").performClick()
        // The server must store "dark", and the window's status bars must no longer be light.
        compose.waitForServer { prefs(a)["theme"] == "dark" && !lightBars() }
    }

    @Test
    fun manualShowsItsSections() = compose.signedIn("man") { _, _ ->
        compose.openSettings("Manual")
        compose.waitForTag("manual_screen")
        compose.waitForText("Bem-vindo ao Melletia")
    }

    @Test
    fun debugLogsShowAndFilterTheAppsLog() = compose.signedIn("log") { _, _ ->
        compose.openSettings("Registos de depuração")
        // A line the app logs on its own shows that the viewer reads the app's log.
        compose.waitForText("LogCollector inicializado")
        // A query that no log line contains.
        compose.onNodeWithTag("debug_logs_query").performTextInput("sem-correspondencia")
        // Substring matching, so the wait ends once the filter hides the line.
        compose.waitUntil { compose.onAllNodes(hasText("LogCollector inicializado", substring = true)).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun seedDataMakesAConversationWithMessages() {
        // The peer account is set up before signedIn launches the app.
        SignalPeer(newAccount("alvo"))
        compose.signedIn("seed") { a, _ ->
            compose.openSettings("Dados de teste")
            compose.waitForText("Seed OK")
            // single() fails unless the seed made exactly one conversation.
            val conversation = (api("GET", "conversations", token = a.token)["conversations"] as List<*>).single() as Map<*, *>
            // Sealed for the peer like any message: the server holds no plain text.
            val messages = (api("GET", "messages/${conversation["id"]}", token = a.token)["messages"] as List<*>).map { (it as Map<*, *>)["content"] }
            // Two messages, and neither holds the seed's plain text.
            check(messages.size == 2 && "Olá! (seed de debug)" !in messages)
        }
    }
}
