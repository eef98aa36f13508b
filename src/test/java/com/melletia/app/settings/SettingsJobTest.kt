package com.melletia.app.settings

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.melletia.app.testing.Account
import com.melletia.app.testing.StubServer
import com.melletia.app.testing.api
import com.melletia.app.testing.openSettings
import com.melletia.app.testing.signedIn
import com.melletia.app.testing.waitForServer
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

    private fun prefs(a: Account) = api("GET", "users/me/preferences", token = a.token)["preferences"] as Map<*, *>

    @Test
    fun settingsShowUserAndSyncToggles() = compose.signedIn("set") { a, _ ->
        compose.openSettings()
        compose.waitForText(a.id)
        compose.waitForText("Membro")
        compose.onNodeWithText("Recibos de leitura").performScrollTo().performClick()
        compose.onNodeWithText("Detecção de padrões").performScrollTo().performClick()
        compose.waitForServer { prefs(a).let { it["readReceipts"] == false && it["patternDetection"] == "off" } }
        compose.onNodeWithText("Sessões activas").performScrollTo().performClick()
        compose.waitForText("Revoga qualquer uma")
    }
}
