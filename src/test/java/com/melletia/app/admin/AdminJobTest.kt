package com.melletia.app.admin

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.melletia.app.MainActivity
import com.melletia.app.testing.StubServer
import com.melletia.app.testing.account
import com.melletia.app.testing.api
import com.melletia.app.testing.loginThroughUi
import com.melletia.app.testing.newAccount
import com.melletia.app.testing.openSettings
import com.melletia.app.testing.waitForText
import com.melletia.app.ui.screens.main.MainScaffoldTestTags
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 15, admin jobs: the admin is the account the server's --admins setting names. */
@RunWith(RobolectricTestRunner::class)
class AdminJobTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = StubServer.start()
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    private val admin by lazy { account(StubServer.ADMIN) }

    private fun adminUser(username: String) =
        (api("GET", "admin/users?q=$username", token = admin.token)["users"] as List<*>).single() as Map<*, *>

    @Test
    fun adminUsersSearchSuspendTierAndQuotas() {
        val other = newAccount("managed")
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.loginThroughUi(admin)
            compose.openSettings("Gerir contas de utilizadores")
            compose.waitForText("Pesquisar")
            compose.onNodeWithText("Pesquisar").performTextInput(other.username)
            compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("Mais opções")).fetchSemanticsNodes().size == 1 }
            compose.onNodeWithContentDescription("Mais opções").performClick()
            compose.onNodeWithText("Suspender").performClick()
            compose.waitForText("Estado: suspended")
            assertEquals("suspended", adminUser(other.username)["status"])

            compose.onNodeWithContentDescription("Editar quotas").performClick()
            compose.waitForText("Editar utilizador")
            compose.onNodeWithText("Plano").performClick()
            compose.onNodeWithText("pro").performClick()
            compose.onNodeWithText("Quota de Armazenamento (bytes)").performTextReplacement("5000")
            compose.onNodeWithText("Limite de Dispositivos").performTextReplacement("2")
            compose.onNodeWithText("País (código ISO, ex: PT, BR)").performTextInput("pt")
            compose.onNodeWithText("Guardar").performClick()
            compose.waitForText("Plano: pro")
            val u = adminUser(other.username)
            assertEquals(listOf("pro", 5000.0, 2.0, "PT"), listOf(u["subscription_tier"], u["custom_storage_quota"], u["max_devices"], u["country"]))
        }
    }

    @Test
    fun nonAdminIsRefused() {
        val user = newAccount()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.loginThroughUi(user)
            compose.onNodeWithTag(MainScaffoldTestTags.TAB_SETTINGS).performClick()
            compose.waitForText("Membro")
            assertTrue(compose.onAllNodes(hasText("Administração")).fetchSemanticsNodes().isEmpty())
        }
        for (token in listOf(user.token, "debug-fake-jwt-token")) {
            assertTrue(runCatching { api("GET", "admin/users", token = token) }.exceptionOrNull()?.message.orEmpty().contains(Regex(" 40[13] ")))
        }
    }
}
