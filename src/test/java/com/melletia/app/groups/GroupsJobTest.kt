/*
 * Exercises group management through the app's UI against the stub server. It covers creating and
 * listing groups, renaming, avatar upload, public-topic switches, key rotation, deletion, leaving,
 * member roles, muting, invite links and sealed group messages. Each UI test first sets up
 * accounts and groups through the server API and logs in through the UI. It then navigates with
 * helpers that return only once the target screen shows. After each action it polls the server, or
 * a local repository, until the change is visible there. The top-level helpers at the end create
 * groups and read member roles, and the join test in this package uses them too.
 */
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
import com.melletia.app.chat.PeerSocket
import com.melletia.app.chat.deviceUp
import com.melletia.app.crypto.signal.GroupAesGcmHelper
import com.melletia.app.crypto.signal.GroupSignalHelper
import com.melletia.app.crypto.signal.SignalKeyStore
import com.melletia.app.crypto.signal.SignalTrustEventBus
import com.melletia.app.data.local.SecurePreferences
import com.melletia.app.group.GroupMuteEntryPoint
import com.melletia.app.testing.Account
import com.melletia.app.testing.StubServer
import com.melletia.app.testing.api
import com.melletia.app.testing.befriend
import com.melletia.app.testing.waitLooping
import com.melletia.app.testing.loginThroughUi
import com.melletia.app.testing.newAccount
import com.melletia.app.testing.waitForTag
import com.melletia.app.testing.waitForText
import com.melletia.app.ui.screens.main.MainScaffoldTestTags
import dagger.hilt.android.EntryPointAccessors
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import androidx.compose.ui.test.onNodeWithContentDescription
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GroupsJobTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = StubServer.start()
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /**
     * The server's copy of a group. Callers pass another member's token, so assertions check what
     * was stored rather than what the screen shows.
     */
    private fun group(id: Any?, token: String) = api("GET", "groups/$id", token = token)["group"] as Map<*, *>

    /**
     * Waits until the condition holds. It is used wherever a UI action must reach the server
     * before the next step starts.
     */
    private fun until(condition: () -> Boolean) = compose.waitLooping(condition = condition)

    /**
     * Matches the text only inside a dialog, so a label that also appears on the screen behind the
     * dialog is not picked.
     */
    private fun inDialog(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(isDialog()))

    /** Conversas → new conversation → "Novo grupo": the groups list. */
    private fun openGroups() {
        compose.onNodeWithTag(MainScaffoldTestTags.TAB_CONVERSATIONS).performClick()
        compose.waitForTag("conversations_new_fab")
        compose.onNodeWithTag("conversations_new_fab").performClick()
        compose.waitForText("Novo grupo")
        compose.onNodeWithText("Novo grupo").performClick()
        // The create button showing marks the groups list as loaded.
        compose.waitForTag("groups_create_fab")
    }

    /**
     * Opens a group's detail from the list. It returns only once the open-conversation button
     * shows, which later steps take as the detail being loaded.
     */
    private fun openGroup(id: Any?) {
        openGroups()
        compose.waitForTag("groups_row_$id")
        compose.onNodeWithTag("groups_row_$id").performClick()
        compose.waitForTag("group_detail_open_conversation_button")
    }

    /**
     * Scrolls to the button before clicking, since it may be outside the visible part of the
     * detail screen.
     */
    private fun detailButton(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun groupsListAndCreateWithMembers() {
        val me = newAccount("ana")
        val bruno = newAccount("bruno")
        befriend(me, bruno)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.loginThroughUi(me)
            openGroups()
            // A new account belongs to no group, so the empty-state text shows first.
            compose.waitForText("Ainda não estás em nenhum grupo")
            compose.onNodeWithTag("groups_create_fab").performClick()
            compose.onNodeWithTag("create_group_name_field").performTextInput("Caminhadas")
            compose.waitForTag("create_group_contact_${bruno.id}")
            compose.onNodeWithTag("create_group_contact_${bruno.id}").performClick()
            compose.onNodeWithTag("create_group_submit_button").performClick()
            compose.waitForTag("group_detail_open_conversation_button")
            // Read with the added member's token, so the new group must also exist for bruno with
            // both members counted. Numbers from the API compare as Double, hence 2.0.
            val created = (api("GET", "groups", token = bruno.token)["groups"] as List<*>).single() as Map<*, *>
            assertEquals("Caminhadas", created["name"])
            assertEquals(2.0, created["member_count"])
            compose.onNodeWithText("Voltar").performClick()
            compose.waitForTag("groups_row_${created["id"]}")
        }
    }

    @Test
    fun groupDetailAdministration() {
        val me = newAccount("ana")
        val bruno = newAccount("bruno")
        befriend(me, bruno)
        // This group, owned by ana, is deleted later. The second one, owned by bruno, is the one
        // ana leaves.
        val g = newGroup(me, "Leitura", bruno)
        val other = newGroup(bruno, "Xadrez", me)
        // Writes an 8×8 PNG to the cache directory. Its file URI is what the picker result hands
        // back below.
        val png = File(app.cacheDir, "avatar.png").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.loginThroughUi(me)
            openGroup(g["id"])
            // Rename.
            compose.onNodeWithText("Editar").performClick()
            // The first text field inside the rename dialog receives the new name.
            compose.onAllNodes(hasSetTextAction() and hasAnyAncestor(isDialog()))[0].performTextReplacement("Leitura lenta")
            inDialog("Guardar").performClick()
            until { group(g["id"], bruno.token)["name"] == "Leitura lenta" }
            compose.waitForText("Leitura lenta")
            // Avatar: the picker hands back an image.
            compose.onNodeWithTag("group_detail_avatar_button").performScrollTo().performClick()
            // Robolectric records the picker activity the app started. Replying to that same
            // intent with RESULT_OK and the file URI completes the pick.
            scenario.onActivity { a ->
                val pick = shadowOf(a).nextStartedActivityForResult
                shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
            }
            until { group(g["id"], bruno.token)["avatar_url"] != null }
            // Each step acts once the reloaded detail shows the last one (a reload shifts the rows).
            compose.waitForText("Atualizar avatar E2E")
            // Public-topic switches.
            compose.onAllNodes(isToggleable())[0].performScrollTo().performClick()
            until { group(g["id"], bruno.token)["public_enabled"] == true }
            compose.waitForText("ATIVO")
            compose.onAllNodes(isToggleable())[1].performScrollTo().performClick()
            until { group(g["id"], bruno.token)["public_muted"] == true }
            compose.waitForText("MUTED")
            // Rotate the sender key.
            detailButton("Rotacionar chave do grupo")
            inDialog("Rotacionar").performClick()
            // After one rotation the server must report sender key id 2, read as a Double.
            until { (api("GET", "groups/${g["id"]}/sender-key", token = bruno.token)["senderKeyId"] as Double) == 2.0 }
            // Open the group's conversation.
            compose.onNodeWithTag("group_detail_open_conversation_button").performScrollTo().performClick()
            compose.waitForTag("chat_message_input")
            // Back leaves the chat for the group's detail, where the delete button is.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            // Delete this group, then leave the other.
            detailButton("Eliminar grupo")
            inDialog("Eliminar").performClick()
            // Deletion is done once bruno's group list holds only the other group.
            until { (api("GET", "groups", token = bruno.token)["groups"] as List<*>).map { (it as Map<*, *>)["id"] } == listOf(other["id"]) }
            openGroup(other["id"])
            compose.onNodeWithTag("group_detail_leave_button").performScrollTo().performClick()
            compose.onNodeWithTag("group_detail_leave_confirm_button").performClick()
            // Leaving is done once the server lists bruno as the other group's only member.
            until { roles(other["id"], bruno.token).keys == setOf(bruno.id) }
        }
    }

    @Test
    fun membersPromoteDemoteRemoveAdd() {
        val me = newAccount("ana")
        val bruno = newAccount("bruno")
        val carla = newAccount("carla")
        befriend(me, bruno)
        befriend(me, carla)
        val g = newGroup(me, "Cozinha", bruno)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.loginThroughUi(me)
            openGroup(g["id"])
            detailButton("Ver membros")
            compose.waitForTag("group_member_kebab_${bruno.id}")
            // Promotes, then demotes bruno. Each pass reopens his menu, picks the action and waits
            // for the server to hold the expected role before the next pass.
            for ((action, role) in listOf("promote" to "admin", "demote" to "member")) {
                compose.onNodeWithTag("group_member_kebab_${bruno.id}").performClick()
                compose.onNodeWithTag("group_member_${action}_${bruno.id}").performClick()
                until { roles(g["id"], me.token)[bruno.id] == role }
            }
            // Adds carla from the add screen; her row appearing in the member list confirms it.
            compose.onNodeWithTag("group_members_add_button").performClick()
            compose.waitForTag("group_members_add_${carla.id}")
            compose.onNodeWithTag("group_members_add_${carla.id}").performClick()
            compose.waitForTag("group_member_row_${carla.id}")
            compose.onNodeWithTag("group_member_kebab_${bruno.id}").performClick()
            compose.onNodeWithTag("group_member_remove_${bruno.id}").performClick()
            compose.onNodeWithTag("group_member_remove_confirm_${bruno.id}").performClick()
            // Removal is confirmed in the UI by bruno's row disappearing from the list.
            until { compose.onAllNodesWithTag("group_member_row_${bruno.id}").fetchSemanticsNodes().isEmpty() }
        }
        // Checked after the activity has closed: the creator stays owner, carla is a plain member
        // and bruno is gone.
        assertEquals(mapOf(me.id to "owner", carla.id to "member"), roles(g["id"], me.token))
    }

    @Test
    fun muteHoldsBackTheGroupsNotifications() {
        val me = newAccount("ana")
        val bruno = newAccount("bruno")
        befriend(me, bruno)
        val g = newGroup(bruno, "Ruído", me)
        // The mute state is read from the app's repository through its Hilt entry point, not from
        // the server.
        val mutes = EntryPointAccessors.fromApplication(app, GroupMuteEntryPoint::class.java).groupMuteRepository()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.loginThroughUi(me)
            openGroup(g["id"])
            compose.onNodeWithTag("group_detail_mute_button").performScrollTo().performClick()
            compose.onNodeWithTag("group_detail_mute_option_EIGHT_HOURS").performClick()
            // The repository call is wrapped in runBlocking because until takes a plain function.
            // The wait ends once the group's conversation counts as muted.
            until { runBlocking { mutes.isConversationMuted(g["conversation_id"] as String) } }
        }
    }

    @Test
    fun groupMessagesAreSealedWithTheGroupsSenderKey() {
        val me = newAccount("ana")
        val bruno = newAccount("bruno")
        befriend(me, bruno)
        val g = newGroup(me, "Segredos", bruno)
        val conv = g["conversation_id"] as String
        // Bruno fetches the group's current sender key. Its senderKey field must open what the app
        // sends.
        val key = api("GET", "groups/${g["id"]}/sender-key", token = bruno.token)
        val aes = GroupAesGcmHelper()
        deviceUp()
        // Message contents as the server stored them in the group conversation, read as bruno.
        fun stored() = (api("GET", "messages/$conv", token = bruno.token)["messages"] as List<*>).map { (it as Map<*, *>)["content"] as String }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.loginThroughUi(me)
            openGroup(g["id"])
            compose.onNodeWithTag("group_detail_open_conversation_button").performScrollTo().performClick()
            compose.waitForTag("chat_message_input")
            compose.onNodeWithTag("chat_message_input").performTextInput("encontro às nove")
            compose.onNodeWithTag("chat_send_button").performClick()
            // Waits until the sent message reaches the server before inspecting it.
            until { stored().isNotEmpty() }
            // Bruno, a member, opens what the server stored with the group's key; then writes sealed the same way.
            assertTrue(aes.isGroupPayload(stored().single()))
            assertEquals("encontro às nove", aes.decrypt(key["senderKey"] as String, stored().single()))
            PeerSocket(bruno).use { it.waitOnline(me.id) }
            // Bruno rotates the key; back on the group's detail, which reloads the group with its current key, the app reads the new one.
            val rotated = api("POST", "groups/${g["id"]}/sender-key/rotate", emptyMap<String, Any>(), bruno.token)
            api("PATCH", "groups/${g["id"]}", mapOf("name" to "Segredos novos"), me.token) // shows once the reload is done
            compose.onNodeWithContentDescription("Voltar às conversas").performClick()
            compose.waitForText("Segredos novos")
            compose.onNodeWithTag("group_detail_open_conversation_button").performScrollTo().performClick()
            compose.waitForTag("chat_message_input")
            // Seals the next message the same way with the rotated key and its id, the id turned
            // from the API's Double into an Int.
            val sealed = aes.encrypt(rotated["senderKey"] as String, "levo o mapa", (rotated["senderKeyId"] as Double).toInt())
            api("POST", "messages/$conv", mapOf("content" to sealed), bruno.token)
            // The app can show this text only if it decrypts with the rotated key it picked up
            // when the detail reloaded.
            compose.waitForText("levo o mapa")
        }
    }

    @Test
    fun rotatingTheSignalSenderKeyMakesANewOne() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        // Builds the helper directly, with no UI, on a key store and on preferences whose user id
        // is set to ana.
        val helper = GroupSignalHelper(SignalKeyStore(context, SignalTrustEventBus()), SecurePreferences(context).apply { userId = "ana" })
        val before = helper.createDistributionPayload("g1")
        // A member who left holds the old key: the rotated one must not be it.
        assertNotEquals(before, helper.rotateLocalSenderKey("g1"))
    }

    @Test
    fun inviteLinkCreateCopyShare() {
        val me = newAccount("ana")
        val bruno = newAccount("bruno")
        befriend(me, bruno)
        val g = newGroup(me, "Fotografia")
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.loginThroughUi(me)
            openGroup(g["id"])
            compose.onNodeWithTag("group_detail_invite_button").performScrollTo().performClick()
            // The link text appears once the invite link has been generated.
            compose.onNodeWithTag("group_invite_generate_button").performClick()
            compose.waitForTag("group_invite_link_text")
            compose.onNodeWithTag("group_invite_copy_button").performScrollTo().performClick()
            // Reads back what the copy button put on the system clipboard; it must be the app's
            // join_group link.
            val link = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
            assertTrue(link.startsWith("melletia://join_group/"))
            compose.onNodeWithTag("group_invite_share_button").performScrollTo().performClick()
            // Robolectric records the activity the share button started instead of launching it.
            val chooser = shadowOf(app).nextStartedActivity
            @Suppress("DEPRECATION")
            val sent = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: chooser
            assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.contains(link))
            // Bruno accepts with the token at the end of the copied link; the member check after
            // the activity closes proves the link works.
            api("POST", "groups/invite-accept", mapOf("token" to link.substringAfterLast('/')), bruno.token)
        }
        assertEquals(setOf(me.id, bruno.id), roles(g["id"], me.token).keys)
    }
}

/**
 * Creates a group through the API with owner as creator and the given accounts as members, and
 * returns the group map. With no members given, the id list is sent empty.
 */
internal fun newGroup(owner: Account, name: String, vararg members: Account) =
    api("POST", "groups", mapOf("name" to name, "member_ids" to members.map { it.id }), owner.token)["group"] as Map<*, *>

/** The group's members as the server holds them: user id to role. */
internal fun roles(id: Any?, token: String) =
    (api("GET", "groups/$id/members", token = token)["members"] as List<*>).associate { (it as Map<*, *>)["user_id"] to it["role"] }
