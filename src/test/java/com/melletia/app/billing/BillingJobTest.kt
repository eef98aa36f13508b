/*
 * Billing tests against the stub server. The checkout page the app opens is never completed, so
 * paid tiers come only from setTier, which patches a user's tier with the admin's token. Checkout
 * and portal are checked only by the URL the app opens in a browser intent. openBilling logs in
 * and waits for the billing page to load before any tap. Outcomes are then confirmed through the
 * user's or the admin's API.
 */
package com.melletia.app.billing

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.melletia.app.MainActivity
import com.melletia.app.testing.Account
import com.melletia.app.testing.StubServer
import com.melletia.app.testing.account
import com.melletia.app.testing.api
import com.melletia.app.testing.loginThroughUi
import com.melletia.app.testing.newAccount
import com.melletia.app.testing.openSettings
import com.melletia.app.testing.waitForServer
import com.melletia.app.testing.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The payment page never completes; a paid plan is set only here, through the admin's API. */
@RunWith(RobolectricTestRunner::class)
class BillingJobTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = StubServer.start()
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    private fun setTier(user: Account, tier: String) =
        api("PATCH", "admin/users/${user.id}/tier", mapOf("tier" to tier), account(StubServer.ADMIN).token)

    /**
     * Polls until the scrollable list can reach the item: performScrollToNode throws while either
     * is absent.
     */
    private fun scrollTo(text: String) = compose.waitUntil(15_000) {
        runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text, substring = true)) }.isSuccess
    }

    /** The URL of the next page the app opened in a browser (Custom Tab). */
    private fun openedUrl(): String {
        var url: String? = null
        compose.waitForServer {
            val started = shadowOf(ApplicationProvider.getApplicationContext<Application>())
            // Drains the started activities in order and keeps the first ACTION_VIEW intent's URL.
            // Other intents before it are consumed and skipped.
            url = generateSequence { started.nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW }?.dataString
            // Returning true ends the wait once a URL has been found.
            url != null
        }
        return url!!
    }

    private fun ActivityScenario<MainActivity>.openBilling(user: Account) {
        compose.loginThroughUi(user)
        compose.openSettings("Plano actual e pagamentos")
        compose.waitForText("Armazenamento: ") // loaded: the page no longer moves under a tap
    }

    @Test
    fun plansSubscribeOpensCheckoutAndGrantsNothing() {
        val user = newAccount("buyer")
        ActivityScenario.launch(MainActivity::class.java).use {
            it.openBilling(user)
            compose.onNodeWithText("Ver planos").performClick()
            scrollTo("Seguro")
            compose.waitForText("4.99 EUR/mês")
            // Several plans each have a Subscribe button, so the sibling match picks the one in
            // Seguro's row.
            compose.onNode(hasText("Subscribe") and hasAnySibling(hasText("Seguro"))).performScrollTo().performClick()
            val url = openedUrl()
            assertTrue(url, url.startsWith("https://messenger.example/billing/checkout/"))
        }
        // Opening checkout must grant nothing: there is still no subscription, and the tier is
        // still free.
        assertNull(api("GET", "billing/subscription", token = user.token)["subscription"])
        assertEquals("free", api("GET", "developer/tier-limits", token = user.token)["tier"])
    }

    @Test
    fun overviewQuotaPortalAndCancel() {
        val user = newAccount("payer")
        setTier(user, "pro")
        // One message sent before login, so the quota line should read 1 of the pro tier's 10000.
        val conversation = api("POST", "conversations", mapOf("participantIds" to listOf(newAccount().id)), user.token)["conversation"] as Map<*, *>
        api("POST", "messages/${conversation["id"]}", mapOf("content" to "Olá"), user.token)
        ActivityScenario.launch(MainActivity::class.java).use {
            it.openBilling(user)
            compose.waitForText("Plano: pro")
            compose.waitForText("Mensagens: 1 / 10000")
            compose.onNodeWithText("Gerir subscrição").performScrollTo().performClick()
            assertTrue(openedUrl().startsWith("https://messenger.example/billing/portal/"))
            compose.onNodeWithText("Cancelar subscrição").performScrollTo().performClick()
            // Cancelling should drop the plan to free on screen, and the server afterwards reports
            // no subscription.
            compose.waitForText("Subscrição cancelada")
            compose.waitForText("Plano: free")
        }
        assertNull(api("GET", "billing/subscription", token = user.token)["subscription"])
    }

    @Test
    fun subscriptionHistory() {
        val user = newAccount("history")
        setTier(user, "pro")
        // Two tier changes in a row: secure is expected as current, and pro in the history as
        // cancelled.
        setTier(user, "secure")
        ActivityScenario.launch(MainActivity::class.java).use {
            it.openBilling(user)
            compose.onNodeWithText("Histórico").performScrollTo().performClick()
            compose.waitForText("Subscrição actual")
            compose.waitForText("Plano: secure")
            compose.onNode(hasText("Estado: Cancelada") and hasAnySibling(hasText("pro"))).assertExists()
        }
    }

    @Test
    fun feedbackFromSettings() {
        val user = newAccount("critic")
        val message = "As notificações chegam tarde ${System.nanoTime()}"
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.loginThroughUi(user)
            compose.openSettings("Reporta erros ou sugere melhorias")
            compose.onNodeWithText("Sugestão").performClick()
            compose.onNodeWithText("Erro").performClick()
            compose.onNodeWithText("Mensagem").performTextInput(message)
            compose.onNodeWithText("Email de contacto (opcional)").performTextInput(user.email)
            compose.onNodeWithText("Enviar").performClick()
            // Success is confirmed only by the toast text, so the wait checks the latest toast.
            compose.waitForServer { ShadowToast.getTextOfLatestToast() == "Obrigado pelo teu feedback!" }
        }
        val all = api("GET", "admin/feedback", token = account(StubServer.ADMIN).token)["feedback"] as List<*>
        assertEquals(user.username, all.map { it as Map<*, *> }.single { it["message"] == message }["username"])
        // The stub server is expected to have recorded something outbound for the contact email
        // given.
        assertNotNull(StubServer.lastOutbound(user.email))
    }

    @Test
    fun warrantCanary() {
        val canary = api("GET", "public/canary")["canary"] as Map<*, *>
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.loginThroughUi(newAccount())
            compose.openSettings("Declaração pública de transparência")
            compose.waitForText("Actualizado")
            compose.waitForText(canary["statement"] as String)
            compose.waitForText("Válido até")
            // Only the first 16 characters of the signature hash are expected on screen.
            compose.waitForText((canary["signature_hash"] as String).take(16))
            compose.onNodeWithText("Ver histórico (1)").performScrollTo().performClick()
            compose.waitForText("Histórico de declarações")
        }
    }

    @Test
    fun suggestionsSubmitErrorSortAndVotes() {
        val user = newAccount()
        val title = "Temas de cor ${System.nanoTime()}"
        // Reads this user's own vote on this suggestion from the server; single() needs the title
        // to be unique.
        fun myVote() = (api("GET", "suggestions?sort=date", token = user.token)["suggestions"] as List<*>)
            .map { it as Map<*, *> }.single { it["title"] == title }["myVote"]
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.loginThroughUi(user)
            compose.openSettings("Submeter ideias e votar nas sugestões de outros")
            compose.onNodeWithText("Sugerir", useUnmergedTree = true).performClick()
            // A 121-character title is expected to be refused with HTTP 400. The form stays open,
            // and the title is then replaced with a valid one.
            compose.onNodeWithText("Titulo").performTextInput("x".repeat(121))
            compose.onNodeWithText("Descricao").performTextInput("Poder escolher a cor da aplicação.")
            compose.onNodeWithText("Submeter").performClick()
            compose.waitForText("HTTP 400")
            compose.onNodeWithText("Titulo").performTextReplacement(title)
            compose.onNodeWithText("Submeter").performClick()
            // The form has closed once its "Nova sugestao" heading is gone.
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("Nova sugestao")).fetchSemanticsNodes().isEmpty() }
            compose.onNodeWithText("Recentes").performClick()
            scrollTo(title)

            // Upvote sets "up", a second Upvote clears the vote to null, and Downvote sets "down".
            // Each step waits for the server to agree.
            for ((button, expected) in listOf("Upvote" to "up", "Upvote" to null, "Downvote" to "down")) {
                compose.onNode(hasContentDescription(button) and hasAnySibling(hasText(title))).performScrollTo().performClick()
                compose.waitForServer { myVote() == expected }
            }
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("1") and hasAnySibling(hasText(title))).fetchSemanticsNodes().size == 1 }
        }
    }
}
