package com.melletia.app.groups

import android.app.Activity
import android.app.Application
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.melletia.app.MainActivity
import com.melletia.app.group.GroupMuteEntryPoint
import com.melletia.app.testing.Account
import com.melletia.app.testing.StubServer
import com.melletia.app.testing.api
import com.melletia.app.testing.loginThroughUi
import com.melletia.app.testing.newAccount
import com.melletia.app.testing.waitForTag
import com.melletia.app.testing.waitForText
import com.melletia.app.ui.screens.main.MainScaffoldTestTags
import dagger.hilt.android.EntryPointAccessors
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GroupJoinJobTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = StubServer.start()
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    private fun befriend(a: Account, b: Account) {
        api("POST", "contacts", mapOf("contactId" to b.id), a.token)
        api("POST", "contacts", mapOf("contactId" to a.id), b.token)
    }

    private fun newGroup(owner: Account, name: String, vararg members: Account) =
        api("POST", "groups", mapOf("name" to name, "member_ids" to members.map { it.id }), owner.token)["group"] as Map<*, *>

    private fun roles(id: Any?, token: String) =
        (api("GET", "groups/$id/members", token = token)["members"] as List<*>).associate { (it as Map<*, *>)["user_id"] to it["role"] }

    @Test
    fun joinByTokenWithItsMessages() {
        val me = newAccount("ana")
        val bruno = newAccount("bruno")
        befriend(me, bruno)
        val g = newGroup(bruno, "Corrida")
        fun link(body: Map<String, Any>) = api("POST", "groups/${g["id"]}/invite-link", body, bruno.token)["url"] as String
        val good = link(emptyMap())
        val full = link(mapOf("max_uses" to 1))
        api("POST", "groups/invite-accept", mapOf("token" to full.substringAfterLast('/')), newAccount("carla").token)
        val expiring = link(mapOf("expires_in_seconds" to 1))
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.loginThroughUi(me)
            // The links arrive as Android hands a link to the running (single-top) activity.
            // (The scenario finds its activity by the starting intent, which onNewIntent replaces.)
            fun open(url: String) = scenario.onActivity { a ->
                val started = a.intent
                MainActivity::class.java.getDeclaredMethod("onNewIntent", Intent::class.java)
                    .apply { isAccessible = true }.invoke(a, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                a.intent = started
            }
            open(good)
            compose.waitForTag("join_group_accept_button")
            compose.onNodeWithTag("join_group_accept_button").performClick()
            compose.waitForTag("group_detail_open_conversation_button")
            assertTrue(me.id in roles(g["id"], bruno.token).keys)
            open(good)
            compose.waitForTag("join_group_accept_button")
            compose.onNodeWithTag("join_group_accept_button").performClick()
            compose.waitForText("Ja es membro deste grupo")
            open(full)
            compose.waitForText("Convite expirado")
            Thread.sleep(1_100)
            open(expiring)
            compose.waitForText("Convite expirado")
        }
    }
}
