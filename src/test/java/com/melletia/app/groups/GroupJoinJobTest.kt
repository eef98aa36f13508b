/*
 * Drives joining a group by invite link end to end. The owner creates three links through the stub
 * server: an unlimited one, a single-use one that another account has already spent, and one that
 * expires after a second. The logged-in app then receives each link as a view intent. It must
 * join, then report existing membership, then report the invite as expired.
 */
package com.melletia.app.groups

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.melletia.app.MainActivity
import com.melletia.app.testing.StubServer
import com.melletia.app.testing.api
import com.melletia.app.testing.befriend
import com.melletia.app.testing.deliver
import com.melletia.app.testing.loginThroughUi
import com.melletia.app.testing.newAccount
import com.melletia.app.testing.waitForTag
import com.melletia.app.testing.waitForText
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GroupJoinJobTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = StubServer.start()
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun joinByTokenWithItsMessages() {
        val me = newAccount("ana")
        val bruno = newAccount("bruno")
        befriend(me, bruno)
        val g = newGroup(bruno, "Corrida")
        // Each invite URL ends in the token that the accept call uses, as taken with
        // substringAfterLast('/') on the next lines.
        fun link(body: Map<String, Any>) = api("POST", "groups/${g["id"]}/invite-link", body, bruno.token)["url"] as String
        val good = link(emptyMap())
        // Limited to one use, and carla's acceptance just below spends it, so opening this link
        // later must fail.
        val full = link(mapOf("max_uses" to 1))
        api("POST", "groups/invite-accept", mapOf("token" to full.substringAfterLast('/')), newAccount("carla").token)
        val expiring = link(mapOf("expires_in_seconds" to 1))
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.loginThroughUi(me)
            // The links arrive as Android hands a link to the running (single-top) activity.
            fun open(url: String) = scenario.deliver(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            open(good)
            compose.waitForTag("join_group_accept_button")
            compose.onNodeWithTag("join_group_accept_button").performClick()
            compose.waitForTag("group_detail_open_conversation_button")
            // The join is checked on the server, through the member list read with the owner's
            // token, not only on screen.
            assertTrue(me.id in roles(g["id"], bruno.token).keys)
            // The same link opened again after joining must report that the user is already a
            // member.
            open(good)
            compose.waitForTag("join_group_accept_button")
            compose.onNodeWithTag("join_group_accept_button").performClick()
            compose.waitForText("Ja es membro deste grupo")
            open(full)
            compose.waitForText("Convite expirado")
            // Waits 1.1 s so the link made with a 1-second lifetime has expired before it is
            // opened.
            Thread.sleep(1_100)
            open(expiring)
            compose.waitForText("Convite expirado")
        }
    }
}
