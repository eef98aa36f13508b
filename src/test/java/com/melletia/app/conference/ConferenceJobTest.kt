/*
 * Robolectric UI tests of the conference features, run on a fixed 400×900 dp screen: `me` works
 * through the app while `other`, and sometimes a third account, acts only by API calls. JUnit
 * creates a new class instance for each test, so the two fields give each test fresh accounts.
 * Helpers log in and wait for the push service, create conferences owned by `other`, reach the
 * conferences screen through the new-conversation flow, and poll with passTime inside waitUntil so
 * timed UI can advance. A blocking join run on a CompletableFuture lets a test watch the waiting
 * room hold a request until the host answers it.
 */
package com.melletia.app.conference

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.melletia.app.MainActivity
import com.melletia.app.push.MelletiaNtfyService
import com.melletia.app.testing.Account
import com.melletia.app.testing.StubServer
import com.melletia.app.testing.api
import com.melletia.app.testing.deliver
import com.melletia.app.testing.loginThroughUi
import com.melletia.app.testing.newAccount
import com.melletia.app.testing.passTime
import com.melletia.app.testing.runRequestedServices
import com.melletia.app.testing.waitForService
import com.melletia.app.testing.waitForTag
import com.melletia.app.testing.waitForText
import java.util.concurrent.CompletableFuture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h900dp")
class ConferenceJobTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = StubServer.start()
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    private val me = newAccount()
    private val other = newAccount()

    private fun login() {
        compose.loginThroughUi(me)
        // Login counts as done only once MelletiaNtfyService has been started, so tests never
        // begin before push is running.
        compose.waitForService(MelletiaNtfyService::class.java.name)
    }

    /** The other party creates a conference (inviting me); its JSON. */
    private fun othersConference(name: String, waitingRoom: Boolean = false): Map<*, *> = api(
        "POST", "conferences",
        mapOf("name" to name, "isLocked" to false, "waitingRoomEnabled" to waitingRoom, "invitedUserIds" to listOf(me.id), "isE2eeEnabled" to false),
        other.token,
    )["conference"] as Map<*, *>

    /** New conversation (which lists conferences once I have a contact), then Conferências. */
    private fun openConferences() {
        api("POST", "contacts", mapOf("contactId" to other.id), me.token)
        api("POST", "contacts", mapOf("contactId" to me.id), other.token)
        compose.waitForTag("conversations_new_fab")
        compose.onNodeWithTag("conversations_new_fab").performClick()
        compose.waitForText("Conferências")
        compose.onNodeWithText("Conferências").performClick()
        compose.waitForTag("conferences_list_root")
    }

    /**
     * onNodeWithText fails when more than one node matches, so each text clicked this way must be
     * unique on screen.
     */
    private fun click(text: String) {
        compose.waitForText(text)
        compose.onNodeWithText(text).performClick()
    }

    /**
     * Each poll first runs passTime and then checks the condition; waitUntil fails after 15 000 ms
     * without a true result.
     */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(15_000) { passTime(); condition() }

    /** [who] asks to join [slug] meanwhile, as a client the waiting room holds; its answer, once given. */
    private fun joinMeanwhile(slug: Any?, who: Account) =
        CompletableFuture.supplyAsync { api("POST", "conferences/$slug/join", emptyMap<String, Any>(), who.token) }

    /**
     * Queried with other's token; each entry is cast to a map, and a non-map entry throws.
     */
    private fun participantsOf(id: Any?) =
        (api("GET", "conferences/$id/participants", token = other.token)["participants"] as List<*>).map { it as Map<*, *> }

    @Test
    fun listInvitesAndCreateAConference() {
        // Created before launch, so it appears among my invites on first load.
        othersConference("Revisão trimestral")
        ActivityScenario.launch(MainActivity::class.java).use {
            login()
            openConferences()
            compose.waitForText("Convites ativos")
            compose.waitForText("Revisão trimestral")
            compose.waitForText(" · invited") // my role in it, not "Host"
            compose.onNodeWithTag("conferences_create_fab").performClick()
            compose.waitForTag("create_conference_name")
            compose.onNodeWithTag("create_conference_name").performTextInput("Equipa de apoio")
            // Turns on the waiting room, which the server check below confirms as
            // waiting_room_enabled.
            compose.onNodeWithTag("conference_enable_waiting_room").performClick()
            compose.onNodeWithTag("create_conference_submit").performClick()
            compose.waitForTag("conference_room")
            compose.waitForText("Equipa de apoio")
            val mine = (api("GET", "conferences/my", token = me.token)["conferences"] as List<*>).map { it as Map<*, *> }
            val created = mine.single { it["name"] == "Equipa de apoio" }
            assertEquals(true, created["waiting_room_enabled"])
            // Lock and invitees, from the room's host controls and invite sheet: the sheet's link lets
            // another account in (to the waiting room).
            compose.onNodeWithTag("conference_invite_button").performClick()
            compose.waitForText("Link de convite")
            // The label belongs to a text field, and its EditableText holds the invite link.
            val link = compose.onNode(hasText("Link de convite")).fetchSemanticsNode().config[SemanticsProperties.EditableText].text
            val joining = newAccount()
            // Removing the scheme-and-path prefix leaves the invite token that the by-invite
            // endpoint resolves.
            val byLink = api("GET", "conferences/by-invite/" + link.removePrefix("melletia://conference/invite/"), token = joining.token)["conference"] as Map<*, *>
            assertEquals(created["id"], byLink["id"])
            // With the waiting room on, this call blocks until the host answers, so it runs off
            // the test thread.
            val join = joinMeanwhile(byLink["slug"], joining)
            androidx.test.espresso.Espresso.pressBack()
            // The bar buttons are tapped only after the invite sheet has left the tree.
            waitFor { compose.onAllNodes(hasTestTag("conference_invite_modal")).fetchSemanticsNodes().isEmpty() }
            compose.waitForTag("conference_waiting_room_button")
            assertFalse(join.isDone) // held while waiting
            compose.onNodeWithTag("conference_host_controls_button").performClick()
            compose.waitForTag("host_action_toggle_lock")
            compose.onNodeWithTag("host_action_toggle_lock").performClick()
            // Locking is checked on the server, polled until is_locked becomes true.
            waitFor { api("GET", "conferences/${created["id"]}", token = me.token).let { (it["conference"] as Map<*, *>)["is_locked"] == true } }
        }
    }

    @Test
    fun theRoomParticipantsMediaChatReactionsHandAndLeave() {
        val conf = othersConference("Sala de estudo")
        api("POST", "conferences/${conf["slug"]}/join", emptyMap<String, Any>(), other.token)
        val audio = ApplicationProvider.getApplicationContext<Application>().getSystemService(AudioManager::class.java)!!
        fun devices(vararg types: Int) = types.map { AudioDeviceInfoBuilder.newBuilder().setType(it).build() }
        // The earpiece, speaker and wired headset are offered as communication devices, so the
        // output picker has a headset to choose.
        shadowOf(audio).setAvailableCommunicationDevices(
            devices(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, AudioDeviceInfo.TYPE_WIRED_HEADSET),
        )
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            login()
            openConferences()
            click("Sala de estudo")
            compose.waitForTag("conference_room")
            compose.waitForText(other.username)
            // The audio output: the speaker on entry; headphones plugged in are offered and taken.
            compose.waitForText("Saída de áudio: Altifalante")
            // Reporting a wired headset as an output device makes it appear as an option under
            // "Mudar".
            shadowOf(audio).setOutputDevices(devices(AudioDeviceInfo.TYPE_WIRED_HEADSET))
            click("Mudar")
            click("Auriculares")
            compose.waitForText("Saída de áudio: Auriculares")
            // Choosing it in the UI must also set the AudioManager's communication device to the
            // headset.
            assertEquals(AudioDeviceInfo.TYPE_WIRED_HEADSET, audio.communicationDevice?.type)
            // The other participant muted for me only, then heard again.
            click("Silenciar para mim")
            compose.waitForText("silenciado para mim")
            click("Voltar a ouvir")
            // Uses a substring, unmerged count; 0 means the label is gone from every node.
            waitFor { compose.onAllNodesWithTextCount("silenciado para mim") == 0 }
            click("Microfone")
            // After the microphone is toggled on, the server must show my participant unmuted.
            waitFor { participantsOf(conf["id"]).single { it["user_id"] == me.id }["is_audio_muted"] == false }
            compose.onNodeWithTag("conference_chat_field").performTextInput("Olá a todos")
            click("Enviar")
            compose.waitForText("Olá a todos")
            // A message from other goes in by API and must reach my chat live.
            api("POST", "conferences/${conf["id"]}/chat", mapOf("text" to "Bem-vindo"), other.token)
            compose.waitForText("Bem-vindo")
            click("👏")
            // More than 1 means the floating reaction is shown alongside the button's own emoji.
            waitFor { compose.onAllNodesWithTextCount("👏") > 1 }
            // The reaction floats by and leaves; the button stays.
            waitFor { compose.onAllNodesWithTextCount("👏") == 1 }
            click("Mão")
            compose.waitForText("mão levantada")
            click("Partilhar ecrã")
            scenario.onActivity { activity ->
                val shadow = shadowOf(activity)
                // The app starts an activity for a result when screen sharing is asked for; it is
                // answered with RESULT_OK and an empty Intent.
                val request = shadow.nextStartedActivityForResult
                shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent())
            }
            compose.waitForText("a partilhar ecrã")
            click("Sair")
            compose.waitForTag("conferences_list_root")
            // Leaving must remove me from the server's participant list, not only close the
            // screen.
            waitFor { participantsOf(conf["id"]).none { it["user_id"] == me.id } }
        }
    }
    /** Opens a link in the running app, as the system does for a tapped `melletia://` link. */
    private fun open(scenario: ActivityScenario<MainActivity>, link: String) =
        scenario.deliver(Intent(Intent.ACTION_VIEW, Uri.parse(link)))

    @Test
    fun hostControlsWaitingRoomPromoteRecordingKickMuteAllAndEnd() {
        val conf = api(
            "POST", "conferences",
            mapOf("name" to "Reunião geral", "isLocked" to false, "waitingRoomEnabled" to true, "invitedUserIds" to listOf(other.id), "isE2eeEnabled" to false),
            me.token,
        )["conference"] as Map<*, *>
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            login()
            // The conference is opened by deep link rather than through the list.
            open(scenario, "melletia://conference/${conf["slug"]}")
            compose.waitForTag("conference_room")
            compose.waitForTag("conference_host_controls_button")
            val join = joinMeanwhile(conf["slug"], other)
            compose.waitForTag("conference_waiting_room_button")
            compose.onNodeWithTag("conference_waiting_room_button").performClick()
            click("Admitir")
            compose.waitForText("Participante admitido")
            waitFor { join.isDone }
            // Once admitted, the join response carries a livekit_token.
            assertNotNull(join.get()["livekit_token"])
            compose.waitForText(other.username)
            click("Promover")
            compose.waitForText("co-anfitrião")
            // The waiting-room icon goes once its list empties, shifting the bar's icons: tap after that.
            waitFor { compose.onAllNodes(hasTestTag("conference_waiting_room_button")).fetchSemanticsNodes().isEmpty() }
            // The same button starts and then stops recording, as the two toasts show.
            compose.onNodeWithTag("conference_recording_button").performClick()
            compose.waitForText("Gravação iniciada")
            compose.onNodeWithTag("conference_recording_button").performClick()
            compose.waitForText("Gravação parada")
            compose.onNodeWithTag("conference_host_controls_button").performClick()
            compose.waitForTag("host_action_mute_all")
            compose.onNodeWithTag("host_action_mute_all").performClick()
            compose.waitForText("Todos silenciados")
            click("Expulsar")
            compose.waitForText("Participante expulso")
            // Kicking must remove other from the server's participant list.
            waitFor { participantsOf(conf["id"]).none { it["user_id"] == other.id } }
            compose.onNodeWithTag("conference_host_controls_button").performClick()
            compose.waitForTag("host_action_end_conference")
            compose.onNodeWithTag("host_action_end_conference").performClick()
            // Ending the conference is confirmed by the server's status becoming "ended".
            waitFor { (api("GET", "conferences/${conf["id"]}", token = me.token)["conference"] as Map<*, *>)["status"] == "ended" }
        }
    }

    @Test
    fun aWaitingRoomHoldsMyJoinUntilTheHostAdmitsOrRefusesMe() {
        val refusing = othersConference("Sala reservada", waitingRoom = true)
        val conf = othersConference("Sala com espera", waitingRoom = true)
        // Only conf gets other as a participant; refusing stays empty, as the assertion after the
        // refusal expects.
        api("POST", "conferences/${conf["slug"]}/join", emptyMap<String, Any>(), other.token)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            login()
            // The host refuses me while I wait: I do not enter.
            open(scenario, "melletia://conference/${refusing["slug"]}")
            // The DELETE is retried until it succeeds; runCatching turns each failure into a
            // retry.
            waitFor { runCatching { api("DELETE", "conferences/${refusing["id"]}/participants/${me.id}", token = other.token) }.isSuccess }
            // The refused join surfaces in the app as an HTTP 403 message.
            compose.waitForText("HTTP 403")
            assertEquals(emptyList<Any>(), participantsOf(refusing["id"]))
            // The host admits me after I have waited 12 s: I am in, with the room's participants and media.
            open(scenario, "melletia://conference/${conf["slug"]}")
            val since = System.currentTimeMillis()
            // 12 000 ms of wall clock fits inside waitFor's 15 000 ms limit, so this wait ends by
            // itself.
            waitFor { System.currentTimeMillis() - since > 12_000 }
            // Admitting is retried in the same way until the server accepts it.
            waitFor { runCatching { api("POST", "conferences/${conf["id"]}/admit/${me.id}", emptyMap<String, Any>(), other.token) }.isSuccess }
            // Being admitted must start ConferenceService.
            compose.waitForService(ConferenceService::class.java.name)
            compose.waitForText(other.username)
            click("Microfone")
            waitFor { participantsOf(conf["id"]).single { it["user_id"] == me.id }["is_audio_muted"] == false }
            // onActivity runs on the main thread and returns after the block, so micOn is set
            // before it is read; the check needs the view model's local LiveKit participant to
            // have its mic on.
            waitFor {
                var micOn = false
                scenario.onActivity { micOn = ViewModelProvider(it)[ConferenceViewModel::class.java].liveKitParticipants.value.any { p -> p.isLocal && p.micEnabled } }
                micOn
            }
        }
    }

    @Test
    fun joinFromAnInviteLink() {
        val conf = othersConference("Workshop aberto")
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            login()
            // The invite token from the created conference forms the invite deep link.
            open(scenario, "melletia://conference/invite/${conf["invite_token"]}")
            compose.waitForTag("conference_join_button")
            compose.waitForText("Workshop aberto")
            compose.onNodeWithTag("conference_join_button").performClick()
            compose.waitForTag("conference_room")
            // Pressing join must add me to the participants on the server.
            waitFor { participantsOf(conf["id"]).any { it["user_id"] == me.id } }
        }
    }

    @Test
    fun ongoingConferenceServiceWhileInARoom() {
        val conf = othersConference("Sala aberta")
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            login()
            open(scenario, "melletia://conference/${conf["slug"]}")
            compose.waitForTag("conference_room")
            compose.waitForService(ConferenceService::class.java.name)
            val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()
            // The expected text comes from the app's own string resource.
            val text = app.getString(com.melletia.app.R.string.conference_service_text)
            val shown = shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).allNotifications
            // Passes if any posted notification has that content text.
            assertEquals(true, shown.any { shadowOf(it).contentText == text })
            click("Sair")
            // After leaving, ConferenceService must drop out of the services the app has asked to
            // run.
            waitFor { ConferenceService::class.java.name !in runRequestedServices() }
        }
    }
}

/**
 * Counts nodes whose text contains the given text in the unmerged tree, so text inside merged rows
 * is counted node by node; it returns 0 when none match.
 */
private fun androidx.compose.ui.test.junit4.ComposeTestRule.onAllNodesWithTextCount(text: String) =
    onAllNodes(androidx.compose.ui.test.hasText(text, substring = true), useUnmergedTree = true).fetchSemanticsNodes().size
