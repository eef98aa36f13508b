/*
 * Drives the app's calling end to end under Robolectric. Each test launches MainActivity, logs in
 * through the UI and plays the other party with a CallPeer, which sends and awaits signaling
 * messages such as CALL_INVITE, SDP_OFFER and CALL_END. REST calls through api set up friendships,
 * call records and acceptances on the StubServer. The helpers must run in order: login waits for
 * the push service and the signaling socket before callFromContact places a call, and answer needs
 * CallService running before it accepts. Call state is read back from the activity's CallViewModel
 * rather than only from the screen.
 */
package com.melletia.app.call

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.melletia.app.MainActivity
import com.melletia.app.R
import com.melletia.app.push.MelletiaNtfyService
import com.melletia.app.testing.Account
import com.melletia.app.testing.CallPeer
import com.melletia.app.testing.StubServer
import com.melletia.app.testing.api
import com.melletia.app.testing.loginThroughUi
import com.melletia.app.testing.newAccount
import com.melletia.app.testing.runRequestedServices
import com.melletia.app.testing.waitForService
import com.melletia.app.testing.waitForTag
import com.melletia.app.testing.waitForText
import com.melletia.app.testing.waitLooping
import com.melletia.app.ui.screens.main.MainScaffoldTestTags
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import com.melletia.app.testing.passTime
import com.melletia.app.testing.befriend

/**
 * Every test runs on a 400 by 900 dp screen, so the lists and buttons it taps are laid out at that
 * size.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h900dp")
class CallJobTest {
    /**
     * The server is started once for the class and shared by all tests; each test keeps apart from
     * the others by creating its own accounts.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = StubServer.start()
    }

    /**
     * The rule is empty because each test launches MainActivity itself through ActivityScenario;
     * the rule only finds and drives the composition that activity hosts.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /** Each test is a fresh start of the app; the flag a previous one left stays in the class. */
    @Before
    fun freshProcess() {
        CallViewModel.isOutgoingCall = false
    }

    /** Gives the device a front and a back camera. */
    private fun cameras() {
        // The cameras are registered on the shadow of the application's CameraManager, and must be
        // added before the activity launches for the app to see them.
        val manager = ApplicationProvider.getApplicationContext<android.app.Application>().getSystemService(CameraManager::class.java)
        // Id "0" faces back and "1" faces front; the in-call test taps "Câmara frontal" and then
        // expects "Câmara traseira", which needs both facings present.
        for ((id, facing) in listOf("0" to CameraCharacteristics.LENS_FACING_BACK, "1" to CameraCharacteristics.LENS_FACING_FRONT)) {
            val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
            shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing)
            shadowOf(manager).addCamera(id, characteristics)
        }
    }

    /**
     * JUnit builds a new instance for every test, so these initializers give each test two fresh
     * accounts on the shared server.
     */
    private val me = newAccount()
    private val other = newAccount()

    /** Logs in through the UI and waits for the post-login start: the push service, the signaling socket up (its log line). */
    private fun login() {
        compose.loginThroughUi(me)
        compose.waitForService(MelletiaNtfyService::class.java.name)
        // The condition calls passTime() on each poll, then looks in the SignalingClient log for a
        // message starting with "Ligado"; anything that needs signaling must come after this, or
        // invites could be sent before the app listens.
        compose.waitUntil(15_000) { passTime(); ShadowLog.getLogsForTag("SignalingClient").any { it.msg.startsWith("Ligado") } }
    }

    /** From home, opens [other]'s contact and taps the audio or video call button; the peer gets the invite. */
    private fun callFromContact(peer: CallPeer, video: Boolean): String {
        compose.onNodeWithTag(MainScaffoldTestTags.TAB_CONTACTS).performClick()
        compose.waitForTag("contacts_row_${other.id}")
        compose.onNodeWithTag("contacts_row_${other.id}").performClick()
        // The audio call button's tag is the sign that the contact detail has loaded, even when
        // the video button is the one tapped next.
        compose.waitForTag("contact_detail_call_button")
        compose.onNodeWithTag(if (video) "contact_detail_video_button" else "contact_detail_call_button").performClick()
        compose.waitForTag("active_call_screen")
        // The returned call_id is taken from the invite the peer received, and answer later uses
        // it in the REST accept path.
        return peer.await(compose, "CALL_INVITE").getString("call_id")
    }

    /** The other party answers: REST accept (the app gets CALL_ACCEPT), then answers the app's offer. */
    private fun answer(peer: CallPeer, callId: String) {
        // Only once CallService is up does the REST accept make the app send CALL_ACCEPT handling
        // and then its SDP_OFFER; the peer answers that offer, and "Em chamada" shows only after
        // the exchange.
        compose.waitForService(CallService::class.java.name)
        api("POST", "calls/$callId/accept", emptyMap<String, Any>(), other.token)
        peer.answer(peer.await(compose, "SDP_OFFER"))
        compose.waitForText("Em chamada")
    }

    private fun callState(scenario: ActivityScenario<MainActivity>): CallState {
        var state: CallState? = null
        // onActivity runs the block on the main thread, so the state is copied into a local;
        // ViewModelProvider returns the instance already stored for the activity, or a new one if
        // none was.
        scenario.onActivity { state = ViewModelProvider(it)[CallViewModel::class.java].state.value }
        // The !! throws if onActivity did not run the block, which fails the test.
        return state!!
    }

    @Test
    fun placeCallFromContactRingsThenRunsTheTimer() {
        // The call starts from the contacts list, which needs the two accounts to be friends
        // first.
        befriend(me, other)
        CallPeer(other).use { peer ->
            ActivityScenario.launch(MainActivity::class.java).use {
                login()
                val callId = callFromContact(peer, video = false)
                // "A ligar..." shows while the invite rings, before the peer accepts.
                compose.waitForText("A ligar...")
                answer(peer, callId)
                // "00:02" appearing proves the timer counts up once the call is connected.
                compose.waitForText("00:02")
            }
        }
    }

    @Test
    fun receiveCallDeclineOneAcceptTheNext() {
        CallPeer(other).use { peer ->
            ActivityScenario.launch(MainActivity::class.java).use {
                login()
                // The call id is passed as null; the invite the peer awaits next carries the id
                // the server gave the call.
                peer.send("CALL_INVITE", null, mapOf("calleeId" to me.id, "callType" to "audio"))
                // The first invite is awaited only so the app has had time to show it; its id is
                // not needed, as the decline reaches the peer as CALL_DECLINE.
                peer.await(compose, "CALL_INVITE")
                compose.waitForTag("incoming_call_screen")
                compose.waitForText(other.username)
                compose.onNodeWithTag("incoming_call_decline_button").performClick()
                peer.await(compose, "CALL_DECLINE")

                peer.send("CALL_INVITE", null, mapOf("calleeId" to me.id, "callType" to "audio"))
                val callId = peer.await(compose, "CALL_INVITE").getString("call_id")
                compose.waitForTag("incoming_call_accept_button")
                compose.onNodeWithTag("incoming_call_accept_button").performClick()
                peer.await(compose, "CALL_ACCEPT")
                compose.waitForService(CallService::class.java.name)
                // Here the app is the callee, so the roles swap from answer(): the peer sends the
                // offer and awaits the app's SDP_ANSWER.
                peer.offer(callId)
                peer.await(compose, "SDP_ANSWER")
                compose.waitForText("Em chamada")

                // Someone else calls meanwhile and gives up: the call goes on, and hanging up ends it.
                CallPeer(newAccount()).use { third ->
                    third.send("CALL_INVITE", null, mapOf("calleeId" to me.id, "callType" to "audio"))
                    // The third cancels with the id from its own echoed invite, so only its call
                    // is withdrawn.
                    third.send("CALL_CANCEL", third.await(compose, "CALL_INVITE").getString("call_id"))
                    // Ten rounds of passTime and a 100 ms sleep give the app about a second to
                    // handle the third's invite and cancel before the check below.
                    repeat(10) { passTime(); Thread.sleep(100) }
                }
                compose.onNodeWithText("Em chamada").assertExists()
                compose.onNodeWithTag("active_call_hangup_button").performClick()
                // The CALL_END must carry the first call's id, not the third's.
                assertEquals(callId, peer.await(compose, "CALL_END").getString("call_id"))
            }
        }
    }

    @Test
    fun inCallControlsThenHangUpEndsBothSides() {
        befriend(me, other)
        // The cameras are added before the launch so the video call finds a front and a back
        // camera to switch between.
        cameras()
        CallPeer(other).use { peer ->
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                login()
                answer(peer, callFromContact(peer, video = true))
                compose.onNodeWithTag("active_call_mute_button").performClick()
                compose.onNodeWithTag("active_call_speaker_button").performClick()
                // After the front camera is chosen, the toggle's description becomes "Câmara
                // traseira", which the next line checks.
                compose.onNodeWithContentDescription("Câmara frontal").performClick()
                compose.onNodeWithContentDescription("Câmara traseira").assertExists()
                compose.onNodeWithContentDescription("Câmara ativa").performClick()
                // The cast throws if the state has left InCall, so a dropped call fails at once
                // instead of waiting out the 15 seconds.
                compose.waitUntil(15_000) { passTime(); (callState(scenario) as CallState.InCall).let { it.muteOn && !it.speakerOn && !it.cameraOn } }
                compose.onNodeWithTag("active_call_audio_picker_button").performClick()
                compose.waitForTag("active_call_audio_picker_menu")
                compose.onNodeWithTag("active_call_screen_share_button").performClick()
                scenario.onActivity { activity ->
                    val shadow = shadowOf(activity)
                    // Screen sharing starts an activity for result; Robolectric shows nothing, so
                    // the test takes that request and feeds back RESULT_OK with an empty Intent.
                    val request = shadow.nextStartedActivityForResult
                    shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent())
                }
                compose.waitUntil(15_000) { passTime(); (callState(scenario) as CallState.InCall).sharingScreen }
                compose.onNodeWithTag("active_call_hangup_button").performClick()
                peer.await(compose, "CALL_END")
                // The view model must reach Ended after the hang-up, and the UI then returns to
                // the contact detail, whose call button is awaited next.
                compose.waitUntil(15_000) { passTime(); callState(scenario) is CallState.Ended }
                compose.waitForTag("contact_detail_call_button")
            }
        }
    }

    @Test
    fun callHistoryInTheCallsTab() {
        // Each call is created through REST and cancelled at once, which leaves a history entry
        // without any socket or UI involved.
        fun call(from: Account, to: Account, type: String) {
            val call = api("POST", "calls", mapOf("calleeId" to to.id, "callType" to type), from.token)["call"] as Map<*, *>
            api("POST", "calls/${call["id"]}/cancel", emptyMap<String, Any>(), from.token)
        }
        // More than a page of 25: the two calls with a third account are the oldest.
        val third = newAccount()
        call(third, me, "video")
        call(me, third, "audio")
        // With 25 calls from other plus the video call below, other has 26 entries, so a first
        // page of 25 holds only other's calls.
        repeat(25) { call(other, me, "audio") }
        // Created last, this video call is the newest entry, and it shows as "Vídeo · Recebida".
        call(other, me, "video")
        ActivityScenario.launch(MainActivity::class.java).use {
            login()
            compose.onNodeWithTag(MainScaffoldTestTags.TAB_CALLS).performClick()
            compose.waitForTag("calls_list")
            compose.waitForText(other.username)
            compose.waitForText("Vídeo · Recebida")

            // The first page holds none of the third's calls; "Carregar mais" reaches them, and the
            // search and the "Efectuadas" filter narrow the list to the call made to the third.
            val list = compose.onNodeWithTag("calls_list")
            // The scroll fails because the third's calls are not loaded yet; runCatching turns
            // that failure into the asserted result.
            assertTrue(runCatching { list.performScrollToNode(hasText(third.username)) }.isFailure)
            list.performScrollToNode(hasText("Carregar mais"))
            compose.onNodeWithText("Carregar mais").performClick()
            // The scroll is retried until the second page has loaded and the third's name is in
            // the list.
            compose.waitLooping { runCatching { list.performScrollToNode(hasText(third.username)) }.isSuccess }
            compose.onNodeWithTag("calls_search_field").performTextInput(third.username)
            compose.onNodeWithTag("calls_filter_outgoing").performClick()
            // The search keeps only the third's two calls, and the outgoing filter then drops the
            // received video one, leaving me's audio call to the third.
            compose.waitLooping {
                compose.onAllNodes(hasText(other.username)).fetchSemanticsNodes().isEmpty() &&
                    compose.onAllNodes(hasText("Vídeo · Recebida", substring = true)).fetchSemanticsNodes().isEmpty()
            }
            compose.waitForText("Áudio · Efectuada")
        }
    }

    @Test
    fun callDetailRedials() {
        // A call from other to me that is cancelled at once gives the calls tab an entry to open;
        // no friendship is set up for this.
        val call = api("POST", "calls", mapOf("calleeId" to me.id, "callType" to "audio"), other.token)["call"] as Map<*, *>
        api("POST", "calls/${call["id"]}/cancel", emptyMap<String, Any>(), other.token)
        CallPeer(other).use { peer ->
            ActivityScenario.launch(MainActivity::class.java).use {
                login()
                compose.onNodeWithTag(MainScaffoldTestTags.TAB_CALLS).performClick()
                compose.waitForText(other.username)
                compose.onNodeWithText(other.username).performClick()
                compose.waitForTag("call_detail_redial_button")
                compose.onNodeWithTag("call_detail_redial_button").performClick()
                val invite = peer.await(compose, "CALL_INVITE")
                // The invite's payload names me as caller, so the redial called other back from
                // this app.
                assertEquals(me.id, invite.getJSONObject("payload").getString("callerId"))
                compose.waitForTag("active_call_screen")
            }
        }
    }

    @Test
    fun ongoingCallServiceShowsItsNotificationWhileTheCallIsUp() {
        befriend(me, other)
        CallPeer(other).use { peer ->
            ActivityScenario.launch(MainActivity::class.java).use {
                login()
                answer(peer, callFromContact(peer, video = false))
                val app = ApplicationProvider.getApplicationContext<android.app.Application>()
                val text = app.getString(R.string.call_service_text)
                // Every notification posted through the shadowed NotificationManager is checked
                // for the text of R.string.call_service_text.
                val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
                assertTrue(shown.any { shadowOf(it).contentText == text })
                compose.onNodeWithTag("active_call_hangup_button").performClick()
                peer.await(compose, "CALL_END")
                // After hanging up, the wait lasts until CallService's name is missing from what
                // runRequestedServices() returns.
                compose.waitUntil(15_000) { passTime(); CallService::class.java.name !in runRequestedServices() }
            }
        }
    }
}
