/*
 * Tests turning two-factor on and off through the settings screens. Setup reads the secret from
 * the screen and answers with a TOTP computed by the harness. It then copies the backup codes from
 * the clipboard, regenerates them and proves that a new code passes login. For disabling,
 * two-factor is set up on the server after the UI login, so that login needed no second factor.
 */
package com.melletia.app.settings

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.melletia.app.data.local.SecurePreferences
import com.melletia.app.testing.StubServer
import com.melletia.app.testing.api
import com.melletia.app.testing.openSettings
import com.melletia.app.testing.signedIn
import com.melletia.app.testing.textOf
import com.melletia.app.testing.totp
import com.melletia.app.testing.waitForServer
import com.melletia.app.testing.waitForTag
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TwoFactorJobTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = StubServer.start()
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Password login over REST; the answer holds either a token or a pending second-factor step.
     */
    private fun login(email: String, password: String) = api("POST", "auth/login", mapOf("email" to email, "password" to password))

    @Test
    fun twoFactorSetupShowsSecretAndHandsOverBackupCodes() = compose.signedIn("tfa") { a, _ ->
        compose.openSettings("Activar 2FA")
        compose.waitForTag("twofa_setup_start_button")
        compose.onNodeWithTag("twofa_setup_start_button").performClick()
        compose.waitForTag("twofa_setup_secret_text")
        // The code is computed from the secret shown on screen, as an authenticator would.
        compose.onNodeWithTag("twofa_setup_code_field").performTextInput(totp(compose.textOf("twofa_setup_secret_text")))
        compose.onNodeWithTag("twofa_setup_confirm_button").performScrollTo().performClick()
        compose.waitForTag("backup_codes_screen")
        val clip = ApplicationProvider.getApplicationContext<Context>().getSystemService(ClipboardManager::class.java)!!
        // Each call taps copy and splits the clipboard text on newlines, one code per line.
        val copied = {
            compose.onNodeWithTag("backup_codes_copy_button").performScrollTo().performClick()
            clip.primaryClip!!.getItemAt(0).text.split("\n")
        }
        val first = copied()
        // Ten codes are expected; if the count differs, the message prints what was copied.
        check(first.size == 10) { "copied: $first" }
        compose.onNodeWithTag("backup_codes_regenerate_button").performScrollTo().performClick()
        // The first old code leaving the screen marks the regenerated set as shown.
        compose.waitUntil(15_000) { compose.onAllNodesWithText(first[0]).fetchSemanticsNodes().isEmpty() }
        // Copied after regenerating, so these are the codes the server now accepts.
        val codes = copied()
        // Login now asks for the second factor, and a copied backup code passes it.
        val pending = login(a.email, a.password)
        // With two-factor on, login answers with requiresTOTP and a tempToken instead of a
        // session.
        check(pending["requiresTOTP"] == true)
        // The copied code and the tempToken must validate; runCatching counts a failed call as not
        // yet.
        compose.waitForServer { runCatching { api("POST", "auth/2fa/validate", mapOf("tempToken" to pending["tempToken"], "code" to codes[0])) }.isSuccess }
    }

    @Test
    fun twoFactorDisable() = compose.signedIn("tfd") { a, _ ->
        val secret = api("POST", "auth/2fa/setup", emptyMap<String, String>(), token = a.token)["secret"] as String
        api("POST", "auth/2fa/verify", mapOf("code" to totp(secret)), token = a.token)
        compose.openSettings("Desactivar 2FA")
        compose.waitForTag("twofa_disable_password_field")
        // A wrong password shows the server's refusal and keeps the session.
        compose.onNodeWithTag("twofa_disable_password_field").performTextInput("errada")
        compose.onNodeWithTag("twofa_disable_code_field").performTextInput(totp(secret))
        compose.onNodeWithTag("twofa_disable_submit_button").performScrollTo().performClick()
        // A wrong password shows the error text and keeps the screen open.
        compose.waitForTag("twofa_disable_error_text")
        check(compose.textOf("twofa_disable_error_text") == "Palavra-passe incorrecta")
        // Replacement, not input, so the wrong password is overwritten rather than appended to.
        compose.onNodeWithTag("twofa_disable_password_field").performTextReplacement(a.password)
        // A fresh code, since the 30-second step may have moved on.
        compose.onNodeWithTag("twofa_disable_code_field").performTextReplacement(totp(secret))
        compose.onNodeWithTag("twofa_disable_submit_button").performScrollTo().performClick()
        // A plain login that gets a token means two-factor is off.
        compose.waitForServer { login(a.email, a.password)["token"] != null }
        // The token the app stored must still be accepted, showing that the wrong password did not
        // end the session.
        api("GET", "auth/me", token = SecurePreferences(ApplicationProvider.getApplicationContext()).jwtToken)
    }
}
