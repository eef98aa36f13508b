/*
 * Checks that onboarding follows only the device's first sign-up. registerThroughUi fills the
 * sign-up form from the landing screen with a unique username, the anonymous option and a
 * password. The test registers, pages through onboarding and logs out from settings. It then
 * registers a second account in the same activity and expects home straight away.
 */
package com.melletia.app.account

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.melletia.app.MainActivity
import com.melletia.app.testing.StubServer
import com.melletia.app.testing.waitForTag
import com.melletia.app.ui.screens.main.MainScaffoldTestTags
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Onboarding after sign-up, once per device (onboardingCompleted). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class OnboardingJobTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = StubServer.start()
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    private fun registerThroughUi() {
        // Waits for exactly one match because onNodeWithText on the next line fails when several
        // nodes carry the text.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Criar conta").fetchSemanticsNodes().size == 1 }
        compose.onNodeWithText("Criar conta").performClick()
        compose.waitForTag("register_username_field")
        // The suffix has at most seven digits, so each sign-up is likely to get a name not yet
        // taken; for nanoTime 123456789012 it is 6789012, giving novo6789012.
        compose.onNodeWithTag("register_username_field").performTextInput("novo${System.nanoTime() % 10_000_000}")
        compose.onNodeWithTag("register_anonima_checkbox").performClick()
        compose.onNodeWithTag("register_password_field").performTextInput("Segura#2024pw")
        compose.onNodeWithTag("register_submit_button").performScrollTo().performClick()
    }

    @Test
    fun onboardingFollowsTheFirstSignUpOnly() {
        ActivityScenario.launch(MainActivity::class.java).use {
            registerThroughUi()
            compose.waitForTag("onboarding_screen")
            // Three taps on next leave the onboarding for home.
            repeat(3) { compose.onNodeWithTag("onboarding_next").performClick() }
            compose.waitForTag(MainScaffoldTestTags.BOTTOM_BAR)
            compose.onNodeWithTag(MainScaffoldTestTags.TAB_SETTINGS).performClick()
            compose.waitForTag("settings_logout_button")
            compose.onNodeWithTag("settings_logout_button").performScrollTo().performClick()
            registerThroughUi()
            // There is no onboarding_screen wait here: the second sign-up must go straight to the
            // bottom bar.
            compose.waitForTag(MainScaffoldTestTags.BOTTOM_BAR)
        }
    }
}
