/*
 * Admin tests that log in through the UI as the admin account StubServer names and drive one admin
 * screen each. Each then checks the outcome with direct API calls under the admin's token. Screens
 * load asynchronously, so UI checks are polls with timeouts. Counts read from the server before
 * the UI opens are the baseline that expected figures are computed from. Timestamp suffixes keep
 * created titles apart from those of other runs.
 */
package com.melletia.app.admin

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.melletia.app.MainActivity
import com.melletia.app.testing.StubServer
import com.melletia.app.testing.account
import com.melletia.app.testing.api
import com.melletia.app.testing.enableTwoFactor
import com.melletia.app.testing.loginThroughUi
import com.melletia.app.testing.newAccount
import com.melletia.app.testing.openSettings
import com.melletia.app.testing.waitForText
import com.melletia.app.testing.waitLooping
import com.melletia.app.ui.screens.admin.PlanEditorState
import com.melletia.app.ui.screens.main.MainScaffoldTestTags
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Admin jobs: the admin is the account the server's --admins setting names. */
@RunWith(RobolectricTestRunner::class)
class AdminJobTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = StubServer.start()
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Lazy, so tests that never use the admin don't fetch it, and each test instance fetches it at
     * most once.
     */
    private val admin by lazy { account(StubServer.ADMIN) }

    /**
     * single() throws on zero or several matches, so the search must find only that account.
     */
    private fun adminUser(username: String) =
        (api("GET", "admin/users?q=$username", token = admin.token)["users"] as List<*>).single() as Map<*, *>

    /** Scrolls the list on screen to the item showing [text], once it is there. */
    private fun scrollTo(text: String) = compose.waitUntil(15_000) {
        // performScrollToNode throws while the list or the item is absent. runCatching turns each
        // throw into another poll, until 15 seconds pass.
        runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text, substring = true)) }.isSuccess
    }

    /** Opens a dashboard tab (the tab row scrolls itself, so by its click action). */
    private fun tab(label: String) = compose.onNodeWithText(label).performSemanticsAction(SemanticsActions.OnClick)

    @Test
    fun adminUsersSearchSuspendTierAndQuotas() {
        val other = newAccount("managed")
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.loginThroughUi(admin)
            compose.openSettings("Gerir contas de utilizadores")
            compose.waitForText("Pesquisar")
            compose.onNodeWithText("Pesquisar").performTextInput(other.username)
            // Exactly one "Mais opções" button means the search has narrowed the list to this
            // account, so the next click opens its menu.
            compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("Mais opções")).fetchSemanticsNodes().size == 1 }
            compose.onNodeWithContentDescription("Mais opções").performClick()
            compose.onNodeWithText("Suspender").performClick()
            compose.waitForText("Estado: suspended")
            assertEquals("suspended", adminUser(other.username)["status"])

            compose.onNodeWithContentDescription("Editar quotas").performClick()
            compose.waitForText("Editar utilizador")
            compose.onNodeWithText("Plano").performClick()
            compose.onNodeWithText("pro").performClick()
            // performTextReplacement overwrites the values the field already shows. The country
            // field is typed into, since it starts empty.
            compose.onNodeWithText("Quota de Armazenamento (bytes)").performTextReplacement("5000")
            compose.onNodeWithText("Limite de Dispositivos").performTextReplacement("2")
            compose.onNodeWithText("País (código ISO, ex: PT, BR)").performTextInput("pt")
            compose.onNodeWithText("Guardar").performClick()
            compose.waitForText("Plano: pro")
            val u = adminUser(other.username)
            // JSON numbers come back as Double, so 5000 and 2 compare as 5000.0 and 2.0. The typed
            // "pt" is expected back uppercased as "PT".
            assertEquals(listOf("pro", 5000.0, 2.0, "PT"), listOf(u["subscription_tier"], u["custom_storage_quota"], u["max_devices"], u["country"]))
        }
    }

    @Test
    fun planEditorOpensAStoredPriceWithItsCents() {
        // 19.99 * 100 is 1998.9999999999998 as a double.
        assertEquals("1999", PlanEditorState.from(PlanDto(id = "p", name = "Plano", priceMonthly = 19.99)).priceCents)
    }

    @Test
    fun nonAdminIsRefused() {
        val user = newAccount()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.loginThroughUi(user)
            compose.onNodeWithTag(MainScaffoldTestTags.TAB_SETTINGS).performClick()
            compose.waitForText("Membro")
            // For a non-admin, the Administração entry must not exist at all, not merely be hidden
            // off screen.
            assertTrue(compose.onAllNodes(hasText("Administração")).fetchSemanticsNodes().isEmpty())
        }
        // A real non-admin token and an arbitrary string must both be refused. The regex accepts
        // 401 or 403 with spaces around it. If the call succeeds, the message is empty and the
        // check fails.
        for (token in listOf(user.token, "debug-fake-jwt-token")) {
            assertTrue(runCatching { api("GET", "admin/users", token = token) }.exceptionOrNull()?.message.orEmpty().contains(Regex(" 40[13] ")))
        }
    }
    @Test
    fun adminDashboardTabs() {
        // The suffix keeps this run's feedback, plan and roadmap titles from matching those of
        // earlier runs.
        val stamp = System.nanoTime() % 100_000
        val feedback = "Falta o modo escuro $stamp"
        api("POST", "billing/feedback", mapOf("message" to feedback), newAccount().token)
        fun total(key: String) = (api("GET", "admin/stats", token = admin.token)[key] as Double).toLong()
        // Both totals are read before the new message and call below, so the dashboard is expected
        // to show each one higher.
        val (messages, calls) = total("total_messages") to total("total_calls")
        val (caller, callee) = newAccount() to newAccount()
        val conversation = api("POST", "conversations", mapOf("participantIds" to listOf(callee.id)), caller.token)["conversation"] as Map<*, *>
        api("POST", "messages/${conversation["id"]}", mapOf("content" to "Olá"), caller.token)
        api("POST", "calls", mapOf("calleeId" to callee.id, "callType" to "audio"), caller.token)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.loginThroughUi(admin)
            compose.openSettings("Visão geral da plataforma")
            compose.waitForText("Utilizadores: ")
            // formatNumber makes the expected text match the dashboard's number format for any
            // total. The unmerged tree finds the text even where it sits inside a merged node.
            for (line in listOf("Mensagens: " + AdminUtils.formatNumber(messages + 1), "Chamadas: " + AdminUtils.formatNumber(calls + 1))) {
                compose.waitLooping { compose.onAllNodes(hasText(line), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
            }
            scrollTo("Últimos 7 dias")
            // The overview's security, usage, quota, tier and billing figures; entered again, it
            // shows an account's 2FA turned on and a message sent since, in its totals too.
            val twoFactor = (api("GET", "admin/security", token = admin.token)["totpEnabled"] as Double).toLong()
            // Each scrollTo also asserts that the text appears within 15 seconds. The trailing
            // space or "(" anchors the numbers, so "2FA activo: 1 " cannot match "2FA activo: 12
            // ".
            for (text in listOf("2FA activo: $twoFactor ", "Mensagens enviadas: ${AdminUtils.formatNumber(messages + 1)} (", "Quota de messages",
                    "Quotas de chamadas (hoje)", "Utilizadores por plano", "Subscrições activas: ")) scrollTo(text)
            enableTwoFactor(newAccount())
            api("POST", "messages/${conversation["id"]}", mapOf("content" to "Adeus"), caller.token)
            // Leaving Resumo and coming back makes the overview load again. It should then count
            // the new 2FA account and the second message: twoFactor + 1 and messages + 2.
            tab("Planos")
            tab("Resumo")
            scrollTo("2FA activo: ${twoFactor + 1} ")
            scrollTo("Mensagens enviadas: ${AdminUtils.formatNumber(messages + 2)} (")
            scrollTo("Mensagens: " + AdminUtils.formatNumber(messages + 2))

            val plan = "Plano $stamp"
            tab("Planos")
            compose.onNodeWithText("Novo plano").performClick()
            compose.onNodeWithText("Nome").performTextInput(plan)
            compose.onNodeWithText("Guardar").performClick()
            scrollTo(plan)
            // Every plan row has an Editar button, so the sibling match picks the one in this
            // plan's row.
            compose.onNode(hasText("Editar") and hasAnySibling(hasText(plan))).performClick()
            compose.onNodeWithText("Preço (cêntimos)").performTextReplacement("250")
            compose.onNodeWithText("Guardar").performClick()
            // 250 cents are expected to show as 2.5 EUR/mês.
            scrollTo("2.5 EUR/mês")
            compose.onNode(hasText("Apagar") and hasAnySibling(hasText(plan))).performClick()
            compose.waitUntil(10_000) { compose.onAllNodes(hasText(plan)).fetchSemanticsNodes().isEmpty() }

            tab("Roadmap")
            compose.onNodeWithText("Novo item").performTextInput("Chamadas em grupo $stamp")
            compose.onNodeWithText("Adicionar").performClick()
            compose.waitForText("Chamadas em grupo $stamp")

            tab("Feedback")
            compose.waitForText(feedback)
            // The toggle beside this feedback marks it resolved. The API check after the scenario
            // expects resolved to be true.
            compose.onNode(isToggleable() and hasAnySibling(hasText(feedback))).performClick()
            compose.waitUntil(10_000) { compose.onAllNodes(isOn() and hasAnySibling(hasText(feedback))).fetchSemanticsNodes().isNotEmpty() }

            tab("Backups")
            compose.waitLooping { compose.onAllNodes(hasText("Criar backup") and isEnabled()).fetchSemanticsNodes().isNotEmpty() } // the list has loaded
            compose.onNodeWithText("Criar backup").performClick()
            compose.waitForText("Backup criado")
            compose.waitForText("Verificar")
            // Index 0 takes the first backup listed; the wait above ensures at least one is there.
            compose.onAllNodesWithText("Verificar")[0].performScrollTo().performClick()
            compose.waitForText("Backup íntegro")
            compose.onAllNodesWithText("Restaurar")[0].performScrollTo().performClick()
            compose.waitForText("Restauro iniciado")

            it.onActivity { a -> a.onBackPressedDispatcher.onBackPressed() } // reopened, the dashboard loads the logs anew
            compose.openSettings("Visão geral da plataforma")
            tab("Logs")
            compose.waitForText("Restauro")
            scrollTo("Eliminacao")
        }
        val roadmap = api("GET", "admin/roadmap", token = admin.token)["items"] as List<*>
        // The roadmap item added through the UI must be on the server, not just on screen.
        assertTrue(roadmap.any { (it as Map<*, *>)["title"] == "Chamadas em grupo $stamp" })
        val fb = (api("GET", "admin/feedback", token = admin.token)["feedback"] as List<*>).map { it as Map<*, *> }
        assertEquals(true, fb.single { it["message"] == feedback }["resolved"])
    }
    @Test
    fun featureFlagsAlone() {
        fun chat() = (api("GET", "admin/feature-flags", token = admin.token)["flags"] as List<*>).map { it as Map<*, *> }.single { it["key"] == "chat_enabled" }["enabled"]
        val before = chat() as Boolean
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.loginThroughUi(admin)
            compose.openSettings("Activar ou desactivar funcionalidades")
            scrollTo("Chat")
            // Flips the Chat flag to the opposite of the server's starting value, then back, so
            // the flag ends as it began. Each round waits for both the server and the switch to
            // agree.
            for (expected in listOf(!before, before)) {
                compose.onAllNodes(isToggleable())[0].performClick() // the first flag, Chat
                compose.waitUntil(10_000) { chat() == expected }
                compose.waitUntil(10_000) { compose.onAllNodes(isToggleable())[0].fetchSemanticsNode().config.getOrNull(SemanticsProperties.ToggleableState) == ToggleableState(expected) }
            }
        }
    }

    @Test
    fun adminAnalytics() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.loginThroughUi(admin)
            compose.openSettings("Utilização e crescimento")
            compose.waitForText("Activos hoje / no mês")
            // The expected total comes from the API, so the check holds however many accounts
            // other tests have created.
            val total = (api("GET", "analytics/overview", token = admin.token)["totalUsers"] as Double).toLong()
            compose.waitForText("Utilizadores: " + AdminUtils.formatNumber(total))
            compose.waitForText("Utilizadores activos por dia (7 dias)")
            compose.waitForText("Sessões por dia")
            val today = java.time.LocalDate.now()
            // Asks for the last 7 days up to today. toLong drops the ".0" a Double would print, so
            // 3.0 is written as "3".
            val calls = api("GET", "analytics/calls?startDate=${today.minusDays(7)}&endDate=$today", token = admin.token)["totalCalls"] as Double
            compose.waitForText("Chamadas: ${calls.toLong()}, ")
        }
    }

    @Test
    fun adminAuditLogAlertsAndExport() {
        val other = newAccount("audited")
        // Suspended through the API before login, so the audit log already holds an entry naming
        // this account.
        api("PATCH", "admin/users/${other.id}/status", mapOf("status" to "suspended"), admin.token)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.loginThroughUi(admin)
            compose.openSettings("Registos de auditoria e erros")
            compose.waitForText("Registo de auditoria (")
            compose.waitForText("avisos")
            scrollTo(other.id)
            compose.onNode(hasText("Banimento") and hasAnySibling(hasText(other.id, substring = true))).assertExists()
            scrollTo("Exportar CSV")
            compose.onNodeWithText("Exportar CSV").performClick()
            compose.waitForText("entradas (csv)")
        }
        val alerts = api("GET", "audit/alerts", token = admin.token)["alerts"] as List<*>
        // The suspension is also expected to raise an alert whose message ends with the account's
        // id.
        assertTrue(alerts.any { (it as Map<*, *>)["message"].toString().endsWith(other.id) })
    }
}
