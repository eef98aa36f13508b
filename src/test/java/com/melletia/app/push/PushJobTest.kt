/*
 * Tests that notifications posted by the app's notification service open the right screen. Message
 * notifications open chats and switch between them without stacking duplicates, and call
 * notifications carry a full-screen incoming-call intent. Conference invites open the join screen.
 * Each test logs in through the UI and waits for the service to run, then has another account act
 * through the stub server. It polls Robolectric's notification manager for a notification on the
 * expected channel and delivers that notification's pending intent to the running activity as a
 * tap would.
 */
package com.melletia.app.push

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.melletia.app.MainActivity
import com.melletia.app.testing.Account
import com.melletia.app.testing.StubServer
import com.melletia.app.testing.api
import com.melletia.app.testing.deliver
import com.melletia.app.testing.loginThroughUi
import com.melletia.app.testing.newAccount
import com.melletia.app.testing.passTime
import com.melletia.app.testing.waitForService
import com.melletia.app.testing.waitForTag
import com.melletia.app.testing.waitForText
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h900dp")
class PushJobTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = StubServer.start()
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    /** Each test is a fresh start of the app; the flag a previous one left stays in the class. */
    @Before
    fun freshProcess() {
        com.melletia.app.call.CallViewModel.isOutgoingCall = false
    }

    /**
     * Fields are set per test instance, so every test gets two new accounts.
     */
    private val me = newAccount()
    private val other = newAccount()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun login() {
        compose.loginThroughUi(me)
        // Waits for the notification service to be running before anything is sent.
        compose.waitForService(MelletiaNtfyService::class.java.name)
    }

    /** Waits for the notification posted on [channel] and returns it. */
    private fun notificationOn(channel: String, timeoutMs: Long = 15_000): Notification {
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        var found: Notification? = null
        // Each poll advances time with passTime, then takes the first notification on the channel.
        // found is set inside the wait, so the non-null assertion after it holds once waitUntil
        // returns.
        compose.waitUntil(timeoutMs) {
            passTime()
            found = manager.allNotifications.firstOrNull { it.channelId == channel }
            found != null
        }
        return found!!
    }

    /** Delivers the intent of a notification's tap to the running activity, as the system does. */
    private fun tap(scenario: ActivityScenario<MainActivity>, intent: android.app.PendingIntent) {
        // Copies the notification's saved intent and delivers it to the activity that is already
        // running, as a tap on the notification does.
        scenario.deliver(Intent(shadowOf(intent).savedIntent))
    }

    /** [from] (the other party) writes to me; the message's notification (it also shows the stream is up). */
    private fun messageFromOther(from: Account = other): Notification {
        val conversation = api("POST", "conversations", mapOf("participantIds" to listOf(me.id)), from.token)["conversation"] as Map<*, *>
        // Makes up to 10 attempts. Each sends a message, then waits 2 s for its notification.
        // runCatching swallows a timed-out wait, and the return inside it leaves messageFromOther
        // with the notification found.
        repeat(10) {
            api("POST", "messages/${conversation["id"]}", mapOf("content" to "Olá, tens um minuto?"), from.token)
            runCatching { return notificationOn(MelletiaNtfyService.CHANNEL_MESSAGES, 2_000) }
        }
        // Fails the test after 10 attempts with no message notification.
        error("no message notification")
    }

    @Test
    fun messageNotificationOpensTheChat() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            login()
            val notification = messageFromOther()
            // The message notification's title is the sender's username.
            assertEquals(other.username, notification.extras.getString(Notification.EXTRA_TITLE))
            tap(scenario, notification.contentIntent)
            compose.waitForTag("chat_message_list")
            compose.waitForText(other.username)
            // A message of another chat, tapped while this one is open, opens that chat.
            val third = newAccount()
            // Clears the first chat's notification, which is on the same channel, so the wait
            // below can only find the new one.
            app.getSystemService(NotificationManager::class.java)!!.cancelAll()
            val another = messageFromOther(third)
            tap(scenario, another.contentIntent)
            compose.waitForText(third.username)
            // Tapped again, the chat on screen is not stacked twice: back leaves it for the first.
            tap(scenario, another.contentIntent)
            compose.onNodeWithContentDescription("Voltar às conversas").performClick()
            compose.waitForText(other.username)
        }
    }

    @Test
    fun callNotificationHasTheFullScreenIncomingCall() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            login()
            // Waits for a message notification first, which shows the stream is up before the call
            // is placed.
            messageFromOther()
            val call = api("POST", "calls", mapOf("calleeId" to me.id, "callType" to "audio"), other.token)["call"] as Map<*, *>
            val notification = notificationOn(MelletiaNtfyService.CHANNEL_CALLS)
            assertEquals(other.username, notification.extras.getString(Notification.EXTRA_TEXT))
            // The full-screen intent points at the incoming-call link for this call's id.
            assertEquals("melletia://incoming-call/${call["id"]}", shadowOf(notification.fullScreenIntent).savedIntent.dataString)
            tap(scenario, notification.fullScreenIntent)
            compose.waitForTag("incoming_call_screen")
            compose.waitForText(other.username)
        }
    }

    @Test
    fun conferenceInviteNotificationOpensTheJoinScreen() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            login()
            messageFromOther()
            // Other creates the conference and invites me; its name is what the join screen must
            // show after the tap.
            api(
                "POST", "conferences",
                mapOf("name" to "Planeamento", "isLocked" to false, "waitingRoomEnabled" to false, "invitedUserIds" to listOf(me.id), "isE2eeEnabled" to false),
                other.token,
            )
            val notification = notificationOn(MelletiaNtfyService.CHANNEL_CONFERENCE)
            tap(scenario, notification.contentIntent)
            compose.waitForTag("conference_join_button")
            compose.waitForText("Planeamento")
        }
    }
}
