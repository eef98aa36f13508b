package com.melletia.app.account

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.melletia.app.MainActivity
import com.melletia.app.testing.StubServer
import com.melletia.app.testing.api
import com.melletia.app.testing.newAccount
import com.melletia.app.testing.storeSession
import com.melletia.app.testing.waitForTag
import com.melletia.app.testing.waitForText
import com.melletia.app.ui.screens.main.MainScaffoldTestTags
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** melletia:// links open their screens, and only once. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkJobTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = StubServer.start()
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    /** Starts the app from a tapped [link]. */
    private fun launch(link: String) = ActivityScenario.launch<MainActivity>(
        Intent(Intent.ACTION_VIEW, Uri.parse(link), ApplicationProvider.getApplicationContext(), MainActivity::class.java),
    )

    @Test
    fun eachLinkOpensItsScreen() {
        val me = newAccount().also(::storeSession)
        val other = newAccount("peer")
        // The id is read from the nested conversation object of the response.
        val conversationId = (api("POST", "conversations", mapOf("participantIds" to listOf(other.id)), me.token)["conversation"] as Map<*, *>)["id"]
        // Each scenario closes at the end of use, before the next link is launched.
        launch("melletia://chat/$conversationId").use { compose.waitForTag("chat_message_input") }
        launch("melletia://groups").use { compose.waitForText("Grupos") }
        launch("melletia://settings").use { compose.waitForTag("settings_screen") }
        launch("melletia://contacts").use { compose.waitForTag("contacts_qr_button") }
        // Made by the other account, so this account is the invitee; the response supplies both
        // the invite token and the slug used below.
        val conference = api("POST", "conferences", mapOf("name" to "Reunião", "invitedUserIds" to listOf(me.id)), other.token)["conference"] as Map<*, *>
        launch("melletia://conference/invite/${conference["invite_token"]}").use { compose.waitForTag("conference_join_root") }
        launch("melletia://conference/${conference["slug"]}").use { compose.waitForTag("conference_room") }
        // The call links use the fixed id c1 with no server setup; only the screens' tags are
        // checked.
        launch("melletia://incoming-call/c1").use { compose.waitForTag("incoming_call_screen") }
        launch("melletia://call/c1").use { compose.waitForTag("active_call_screen") }
    }

    @Test
    fun linkIsOpenedOnlyOnce() {
        storeSession(newAccount())
        launch("melletia://groups").use {
            compose.waitForText("Grupos")
            compose.onNodeWithContentDescription("Voltar").performClick()
            compose.waitForTag(MainScaffoldTestTags.BOTTOM_BAR)
            // Recreation keeps the same intent, link included, so the bottom bar here shows the
            // link is not followed again.
            it.recreate()
            compose.waitForTag(MainScaffoldTestTags.BOTTOM_BAR)
        }
        // The app opened again from the launcher.
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForTag(MainScaffoldTestTags.BOTTOM_BAR)
            compose.waitForIdle()
            compose.onNodeWithText("Grupos").assertDoesNotExist()
        }
    }
}
