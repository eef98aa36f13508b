/*
 * Checks the PIN lock at start. lockedSession stores a new account's session, writes the
 * PinViewModel hashes of 1234 and 9999, and turns the lock on before launch. enter taps one keypad
 * key per digit through its pin_key_ tag. The tests expect the normal PIN to reach home and the
 * right PIN to be refused after five wrong entries. The panic PIN must clear the token and PIN
 * hash, return to the landing screen and leave the old token refused by the server.
 */
package com.melletia.app.account

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.melletia.app.MainActivity
import com.melletia.app.data.local.SecurePreferences
import com.melletia.app.panic.PinViewModel
import com.melletia.app.testing.Account
import com.melletia.app.testing.StubServer
import com.melletia.app.testing.api
import com.melletia.app.testing.newAccount
import com.melletia.app.testing.storeSession
import com.melletia.app.testing.waitForTag
import com.melletia.app.testing.waitForText
import com.melletia.app.ui.screens.main.MainScaffoldTestTags
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The PIN lock at start (normal PIN, lockout after 5 wrong tries, panic PIN). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the keypad's last row lies below a smaller one
class PinLockJobTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = StubServer.start()
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * A getter, so each read builds a new SecurePreferences and sees what the app has written
     * since.
     */
    private val prefs get() = SecurePreferences(ApplicationProvider.getApplicationContext<Context>())

    /** A stored session of a new account whose PINs (as PIN setup keeps them) are 1234, and 9999 for panic. */
    private fun lockedSession(): Account = newAccount().also {
        storeSession(it)
        prefs.apply { normalPinHash = PinViewModel.hashPin("1234"); panicPinHash = PinViewModel.hashPin("9999"); pinLockEnabled = true }
    }

    /**
     * For 1234 this taps pin_key_1, pin_key_2, pin_key_3 and pin_key_4 in order.
     */
    private fun enter(pin: String) = pin.forEach { compose.onNodeWithTag("pin_key_$it").performClick() }

    @Test
    fun normalPinUnlocks() {
        lockedSession()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForTag("pin_lock_screen")
            enter("1234")
            compose.waitForTag(MainScaffoldTestTags.BOTTOM_BAR)
        }
    }

    @Test
    fun fiveWrongTriesLockFifteenMinutes() {
        lockedSession()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForTag("pin_lock_screen")
            // Five wrong PINs, twenty key taps in all.
            repeat(5) { enter("0000") }
            compose.waitForText("Demasiadas tentativas.")
            enter("1234")
            // Waits for the taps to settle so the check below sees the screen after the attempt.
            compose.waitForIdle()
            compose.onNodeWithTag("pin_lock_screen").assertExists()
        }
    }

    @Test
    fun panicPinWipesAndSignsOut() {
        val account = lockedSession()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForTag("pin_lock_screen")
            enter("9999")
            compose.waitForText("Entrar")
        }
        assertNull(prefs.jwtToken)
        assertNull(prefs.normalPinHash)
        // The token from before the panic PIN must no longer be accepted by auth/me.
        assertFalse(runCatching { api("GET", "auth/me", token = account.token) }.isSuccess)
    }
}
