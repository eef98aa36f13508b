/*
 * Signs in through the login form from a cold start, first with a wrong password, which must show
 * the form's error, then with the right one, which must reach home. Afterwards it checks that no
 * toast appeared and that SecurePreferences holds the session fields.
 */
package com.melletia.app.account

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.melletia.app.MainActivity
import com.melletia.app.data.local.SecurePreferences
import com.melletia.app.testing.StubServer
import com.melletia.app.testing.loginThroughUi
import com.melletia.app.testing.newAccount
import com.melletia.app.testing.waitForTag
import com.melletia.app.ui.screens.main.MainScaffoldTestTags
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginJobTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = StubServer.start()
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun loginFromTheStartOpensHome() {
        val account = newAccount()
        ActivityScenario.launch(MainActivity::class.java).use {
            // A wrong password is refused there and is no expired session.
            compose.loginThroughUi(account.copy(password = "errada"), toHome = false)
            compose.waitForTag("login_error_text")
            // Replacement overwrites the wrong password still in the field; performTextInput would
            // append to it.
            compose.onNodeWithTag("login_password_field").performTextReplacement(account.password)
            // The submit button may lie below the visible area, so it is scrolled into view first.
            compose.onNodeWithTag("login_submit_button").performScrollTo().performClick()
            compose.waitForTag(MainScaffoldTestTags.BOTTOM_BAR)
        }
        // Checked after the scenario closes, so it covers any toast shown during the whole run.
        assertNull(ShadowToast.getTextOfLatestToast())
        // The session the next start reads, and the email biometric sign-in offers.
        SecurePreferences(ApplicationProvider.getApplicationContext()).run {
            assertTrue(jwtToken != null && userId == account.id && username == account.username && lastLoginEmail == account.email)
        }
    }
}
