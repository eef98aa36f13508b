/*
 * Tests of the developer screens against the stub server. The key and webhook tests use
 * secureAccount, which gives a new account the "secure" tier through the admin's tier endpoint
 * before login. The portal and documentation tests use an untouched new account, which the screen
 * shows on tier free. UI actions are confirmed by listing the user's keys or webhooks with the
 * user's own token.
 */
package com.melletia.app.admin

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.melletia.app.MainActivity
import com.melletia.app.testing.Account
import com.melletia.app.testing.StubServer
import com.melletia.app.testing.account
import com.melletia.app.testing.api
import com.melletia.app.testing.loginThroughUi
import com.melletia.app.testing.newAccount
import com.melletia.app.testing.openSettings
import com.melletia.app.testing.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Developer jobs. A plan with API keys and webhooks is set by the admin, from test code only. */
@RunWith(RobolectricTestRunner::class)
class DeveloperJobTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = StubServer.start()
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The account is created first and its tier is set before it is returned, so the login that
     * follows already sees "secure".
     */
    private fun secureAccount(): Account = newAccount("dev").also {
        api("PATCH", "admin/users/${it.id}/tier", mapOf("tier" to "secure"), account(StubServer.ADMIN).token)
    }

    /**
     * The cast throws if the response lacks the field or it is not a list.
     */
    private fun serverList(path: String, field: String, user: Account) = api("GET", path, token = user.token)[field] as List<*>

    @Test
    fun developerPortalUsageAndLimits() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.loginThroughUi(newAccount("dev"))
            compose.openSettings("Documentação e ferramentas da API")
            compose.waitForText("Tier: free")
            compose.waitForText("Chaves API: 0")
            compose.waitForText("Consumo agregado")
            compose.waitForText("Pedidos por dia")
        }
    }

    @Test
    fun apiKeysCreateShownOnceRefusedPastLimitRevoke() {
        val user = secureAccount()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.loginThroughUi(user)
            compose.openSettings("Criar e revogar chaves API")
            // "↻ Criar" opens the form, whose submit button is the plain "Criar". Exact text
            // matching keeps the two apart.
            compose.onNodeWithText("↻ Criar").performClick()
            compose.onNodeWithText("Nome da chave").performTextInput("bot")
            compose.waitForText("messages:read")
            compose.onNodeWithText("messages:read").performClick()
            compose.onNodeWithText("analytics:read").performScrollTo().performClick() // the row's last chip
            compose.onNodeWithText("Criar").performClick()
            compose.waitForText("só é mostrada uma vez")
            compose.waitForText("dk_")
            val key = serverList("developer/api-keys", "keys", user).single() as Map<*, *>
            // The server must store the name and the two scopes in the order they were chosen.
            assertEquals(listOf("bot", listOf("messages:read", "analytics:read")), listOf(key["name"], key["scopes"]))
            compose.onNodeWithText("OK").performClick()
            // The one-time secret dialog counts as closed once its text is gone.
            compose.waitUntil(5_000) { compose.onAllNodes(hasText("só é mostrada uma vez", substring = true)).fetchSemanticsNodes().isEmpty() }

            compose.onNodeWithText("↻ Criar").performClick()
            compose.onNodeWithText("Nome da chave").performTextInput("segunda")
            compose.onNodeWithText("Criar").performClick()
            // A second key while one exists is expected to be refused. The screen shows an error,
            // and the server still lists one key.
            compose.waitForText("Erro: ")
            assertEquals(1, serverList("developer/api-keys", "keys", user).size)

            compose.onNodeWithText("Revogar").performClick()
            // Revoking is done when no Revogar button remains, and the server then lists no keys.
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("Revogar")).fetchSemanticsNodes().isEmpty() }
            assertTrue(serverList("developer/api-keys", "keys", user).isEmpty())
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun webhooksCreateListDelete() {
        val user = secureAccount()
        val url = "https://hooks.example.org/melletia"
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.loginThroughUi(user)
            compose.openSettings("Receber eventos no teu servidor")
            compose.onNodeWithText("URL do webhook").performTextInput(url)
            compose.waitForText("message.received")
            compose.onNodeWithText("message.received").performClick()
            compose.onNodeWithText("Criar webhook").performClick()
            compose.waitForText(url)
            val hook = serverList("developer/webhooks", "webhooks", user).single() as Map<*, *>
            // Only the one event that was ticked is stored for the webhook.
            assertEquals(listOf("message.received"), hook["events"])
            compose.onNodeWithText("Remover").performClick()
            compose.waitUntil(10_000) { compose.onAllNodes(hasText(url)).fetchSemanticsNodes().isEmpty() }
            assertTrue(serverList("developer/webhooks", "webhooks", user).isEmpty())
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun apiDocumentation() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.loginThroughUi(newAccount("dev"))
            compose.openSettings("Documentação e ferramentas da API")
            compose.onNodeWithText("Documentação API").performSemanticsAction(SemanticsActions.OnClick)
            compose.waitForText("API Melletia v1")
            compose.onNodeWithText("/api/v1/me").performClick()
            // The /api/v1/me entry expands to a sample response containing "isApiKey": true.
            compose.waitForText("\"isApiKey\": true")
            compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Rate limits por plano"))
        }
    }
}
