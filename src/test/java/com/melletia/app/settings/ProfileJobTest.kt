/*
 * Covers the profile and session screens: renaming, uploading an avatar, turning biometrics off
 * and on, revoking a session and removing a device. Each change is made through the UI. The server
 * then confirms it, either through auth/me or by refusing a token that has been ended.
 */
package com.melletia.app.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.melletia.app.testing.StubServer
import com.melletia.app.testing.api
import com.melletia.app.testing.openSettings
import com.melletia.app.testing.signedIn
import com.melletia.app.testing.waitForServer
import com.melletia.app.testing.waitForText
import java.io.File
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileJobTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = StubServer.start()
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun profileEditsNameAvatarAndBiometrics() = compose.signedIn("prof") { a, scenario ->
        val me = { api("GET", "auth/me", token = a.token)["user"] as Map<*, *> }
        compose.openSettings("Perfil")
        // The field is filled from the loaded profile; waiting for the username keeps the clearing
        // from racing the load.
        compose.waitUntil(15_000) { compose.onAllNodes(hasTestTag("profile_name_field") and hasText(a.username)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("profile_name_field").performTextClearance()
        compose.onNodeWithTag("profile_name_field").performTextInput("Rita Nova")
        // The save button lies below the fold, hence the scroll.
        compose.onNodeWithTag("profile_save_button").performScrollTo().performClick()
        compose.waitForText("Perfil actualizado")
        compose.waitForServer { me()["displayName"] == "Rita Nova" }

        compose.onNodeWithTag("profile_change_avatar_button").performScrollTo().performClick()
        scenario.onActivity { act ->
            val picture = File(act.cacheDir, "me.png").apply { writeBytes(ByteArray(64) { it.toByte() }) }
            val shadow = shadowOf(act)
            // Answers the picker started by the avatar button with the file's URI.
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        }
        compose.waitForText("Avatar actualizado")
        compose.waitForServer { me()["avatarUrl"] != null }

        // Login turns biometrics on locally; off and on again registers this device on the server.
        compose.onNode(isToggleable()).performScrollTo().performClick()
        // The switch must read off before it is tapped again, or the second tap could act on the
        // old state.
        compose.waitUntil { compose.onAllNodes(isToggleable() and androidx.compose.ui.test.isOff()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(isToggleable()).performClick()
        compose.waitForServer {
            // A new challenge is fetched on each poll.
            val challenge = api("GET", "auth/biometric/challenge")["challenge"]
            // runCatching turns a failed api check into false, so the poll goes on until biometric
            // login succeeds.
            runCatching { api("POST", "auth/biometric/login", mapOf("email" to a.email, "token" to challenge)) }.isSuccess
        }
    }

    @Test
    fun sessionsAndDevicesListAndRevoke() = compose.signedIn("sess") { a, _ ->
        compose.openSettings("Sessões activas")
        compose.waitForText("Revogar")
        // The second tap goes to whichever "Revogar" node is last after the first tap.
        compose.onAllNodesWithText("Revogar").onLast().performClick()
        compose.onAllNodesWithText("Revogar").onLast().performClick()
        compose.waitForText("Sessão terminada")
        // The other session was the one registering made: its token is ended.
        compose.waitForServer { runCatching { api("GET", "auth/me", token = a.token) }.isFailure }

        // A fresh password login makes a second session, whose device the next steps remove.
        val other = api("POST", "auth/login", mapOf("email" to a.email, "password" to a.password))["token"] as String
        compose.onNodeWithContentDescription("Back").performClick()
        compose.openSettings("Dispositivos")
        // Two "Remover" entries are expected before the last one is tapped.
        compose.waitUntil { compose.onAllNodesWithText("Remover").fetchSemanticsNodes().size == 2 }
        compose.onAllNodesWithText("Remover").onLast().performClick()
        compose.waitForText("Dispositivo removido")
        // The device removal is proven by the fresh login's token failing on auth/me.
        compose.waitForServer { runCatching { api("GET", "auth/me", token = other) }.isFailure }
    }
}
