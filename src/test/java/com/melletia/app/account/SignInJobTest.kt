/*
 * Runs each sign-in path through the UI against StubServer. Anonymous sign-up keeps the submit
 * button disabled for a weak password and creates an account with no email. Two-factor login
 * accepts a current TOTP code, or a backup code after a warning. Phone login reads the texted code
 * from StubServer's last outbound message, and password reset takes the token and code from the
 * mailed text. An invite link opens the invitation before sign-up. Several tests end with API
 * calls that check what the server now holds.
 */
package com.melletia.app.account

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.melletia.app.MainActivity
import com.melletia.app.testing.StubServer
import com.melletia.app.testing.api
import com.melletia.app.testing.enableTwoFactor
import com.melletia.app.testing.loginThroughUi
import com.melletia.app.testing.newAccount
import com.melletia.app.testing.totp
import com.melletia.app.testing.waitForTag
import com.melletia.app.testing.waitForText
import com.melletia.app.ui.screens.main.MainScaffoldTestTags
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Register, two-factor at login, phone login, forgot and reset password, sign-up invite. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the landing's second button lies below a smaller one
class SignInJobTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = StubServer.start()
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun anonymousRegistrationNeedsAStrongPassword() {
        // Up to six digits follow anon; for nanoTime 123456789012 the suffix is 789012, giving
        // anon789012.
        val username = "anon${System.nanoTime() % 1_000_000}"
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("Criar conta")
            compose.onNodeWithText("Criar conta").performClick()
            compose.waitForTag("register_username_field")
            compose.onNodeWithTag("register_username_field").performTextInput(username)
            compose.onNodeWithTag("register_anonima_checkbox").performClick()
            compose.onNodeWithTag("register_password_field").performTextInput("abc")
            // The three-letter password leaves the button disabled; it is only scrolled to, not
            // clicked.
            compose.onNodeWithTag("register_submit_button").performScrollTo().assertIsNotEnabled()
            compose.onNodeWithTag("register_password_field").performTextReplacement("Segura#2024pw")
            // The strong password enables the same button, and tapping it creates the account.
            compose.onNodeWithTag("register_submit_button").performScrollTo().assertIsEnabled().performClick()
            compose.waitForTag("onboarding_screen")
        }
        // The username goes in the email field of the login call.
        val token = api("POST", "auth/login", mapOf("email" to username, "password" to "Segura#2024pw"))["token"] as String
        // The anonymous account's user record has no email.
        assertNull((api("GET", "auth/me", token = token)["user"] as Map<*, *>)["email"])
    }

    @Test
    fun twoFactorLoginTakesTheAuthenticatorCode() {
        val account = newAccount()
        val (secret, _) = enableTwoFactor(account)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.loginThroughUi(account, toHome = false)
            compose.waitForTag("twofa_code_field")
            // totp(secret) makes the code for the current time from the secret set up above.
            compose.onNodeWithTag("twofa_code_field").performTextInput(totp(secret))
            // Scrolled into view first, as the submit button can sit below the visible area.
            compose.onNodeWithTag("twofa_submit_button").performScrollTo().performClick()
            compose.waitForTag(MainScaffoldTestTags.BOTTOM_BAR)
        }
    }

    @Test
    fun backupCodeLoginShowsTheWarningFirst() {
        val account = newAccount()
        val (_, backupCodes) = enableTwoFactor(account)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.loginThroughUi(account, toHome = false)
            compose.waitForTag("twofa_code_field")
            // The first backup code is typed in place of an authenticator code.
            compose.onNodeWithTag("twofa_code_field").performTextInput(backupCodes[0] as String)
            compose.onNodeWithTag("twofa_submit_button").performScrollTo().performClick()
            // A backup-code login shows a warning that must be dismissed before home appears.
            compose.waitForTag("backup_warning_dismiss")
            compose.onNodeWithTag("backup_warning_dismiss").performClick()
            compose.waitForTag(MainScaffoldTestTags.BOTTOM_BAR)
        }
    }

    @Test
    fun phoneLoginWithTheTextedCode() {
        // For nanoTime 123456789012 the remainder is 66790383, so the number is +351976790383,
        // making a new number per run likely.
        val phone = "+3519" + (10_000_000 + System.nanoTime() % 89_999_999)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("Entrar")
            compose.onNodeWithText("Entrar").performClick()
            compose.waitForText("Entrar com telefone")
            compose.onNodeWithText("Entrar com telefone").performScrollTo().performClick()
            compose.waitForTag("phone_login_number_field")
            compose.onNodeWithTag("phone_login_number_field").performTextInput(phone)
            compose.onNodeWithTag("phone_login_send_button").performClick()
            // The resend countdown shows the code was sent.
            compose.waitForText("Reenviar em")
            // Takes the first run of six digits in the last message StubServer sent to this
            // number.
            val code = Regex("\\d{6}").find(StubServer.lastOutbound(phone)!!)!!.value
            compose.onNodeWithTag("phone_login_code_field").performTextInput(code)
            compose.onNodeWithTag("phone_login_verify_button").performClick()
            compose.waitForTag(MainScaffoldTestTags.BOTTOM_BAR)
        }
    }

    @Test
    fun forgottenPasswordIsResetWithTheMailedCode() {
        val account = newAccount()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("Entrar")
            compose.onNodeWithText("Entrar").performClick()
            compose.waitForText("Esqueci a palavra-passe")
            compose.onNodeWithText("Esqueci a palavra-passe").performClick()
            compose.waitForTag("forgot_email_field")
            compose.onNodeWithTag("forgot_email_field").performTextInput(account.email)
            compose.onNodeWithTag("forgot_submit_button").performClick()
            compose.waitForTag("forgot_success_text")
            // The last message StubServer sent to this email holds both values used on the reset
            // form.
            val mail = StubServer.lastOutbound(account.email)!!
            compose.onNodeWithText("Já tenho o código").performScrollTo().performClick()
            compose.waitForTag("reset_token_field")
            // The token is the word after Token: and the code is the six digits after Código: in
            // that message.
            compose.onNodeWithTag("reset_token_field").performTextInput(Regex("Token: (\\w+)").find(mail)!!.groupValues[1])
            compose.onNodeWithTag("reset_code_field").performTextInput(Regex("Código: (\\d{6})").find(mail)!!.groupValues[1])
            compose.onNodeWithTag("reset_password_field").performTextInput("Nova#Senha2025x")
            compose.onNodeWithTag("reset_submit_button").performScrollTo().performClick()
            // The login email field shows the reset returned the user to login.
            compose.waitForTag("login_email_field")
        }
        // The new password logs in to the same account id.
        assertEquals(account.id, (api("POST", "auth/login", mapOf("email" to account.email, "password" to "Nova#Senha2025x"))["user"] as Map<*, *>)["id"])
    }

    @Test
    fun inviteLinkOpensTheSignUpInvite() {
        val inviter = newAccount("inviter")
        // The server's invite URL is launched as the tapped link.
        val url = api("POST", "contacts/invite-link", mapOf("email" to "guest@example.org"), inviter.token)["url"] as String
        val link = Intent(Intent.ACTION_VIEW, Uri.parse(url), ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        ActivityScenario.launch<MainActivity>(link).use {
            compose.waitForTag("invite_accept_ready")
            // The invitation names the inviter.
            compose.waitForText("${inviter.username} enviou-te um convite")
            compose.onNodeWithTag("invite_accept_button").performClick()
            // Accepting leads to the sign-up form.
            compose.waitForTag("register_username_field")
        }
    }
}
