/*
 * Drives biometric sign-in from a cold start. Before launch, a new account turns biometrics on
 * through the server API, SecurePreferences gets what a prior password login leaves, and
 * Robolectric's ShadowBiometricManager is told the device can authenticate. The test then opens
 * the login form, taps the biometric button, answers the shadow prompt with one failure and one
 * success, and expects the home scaffold's bottom bar.
 */
package com.melletia.app.account

import android.content.Context
import android.hardware.biometrics.BiometricManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.melletia.app.MainActivity
import com.melletia.app.data.local.SecurePreferences
import com.melletia.app.testing.StubServer
import com.melletia.app.testing.api
import com.melletia.app.testing.newAccount
import com.melletia.app.testing.waitForTag
import com.melletia.app.testing.waitForText
import com.melletia.app.ui.screens.main.MainScaffoldTestTags
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBiometricPrompt

/** Biometric login (server challenge) for an account that turned it on in its profile. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class BiometricLoginJobTest {
    /**
     * Starts StubServer once for the class, before any test runs.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = StubServer.start()
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun fingerprintSignsInTheLastAccount() {
        val account = newAccount()
        // Registers a public key for the account on the server, so a challenge can be issued for
        // it.
        api("POST", "auth/biometric/enable", mapOf("public_key" to "device-key"), account.token)
        val context = ApplicationProvider.getApplicationContext<Context>()
        // What an earlier password login on this device left behind.
        SecurePreferences(context).apply { biometricEnabled = true; lastLoginEmail = account.email }
        // Makes the shadowed BiometricManager report that biometrics can be used.
        Shadow.extract<ShadowBiometricManager>(context.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("Entrar")
            compose.onNodeWithText("Entrar").performClick()
            compose.waitForText("Entrar com biometria")
            compose.onNodeWithText("Entrar com biometria").performScrollTo().performClick()
            // The prompt appears asynchronously after the tap, so this polls for up to 10 seconds
            // until the shadow holds one.
            compose.waitUntil(10_000) { ShadowBiometricPrompt.getCurrentPrompt() != null }
            // A wrong finger first: the prompt stays, and the next try counts.
            ShadowBiometricPrompt.failCurrentSessionOnce()
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
            // Reaching the bottom bar shows the successful attempt signed the account in.
            compose.waitForTag(MainScaffoldTestTags.BOTTOM_BAR)
        }
    }
}
