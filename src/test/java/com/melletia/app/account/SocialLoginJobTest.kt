package com.melletia.app.account

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ActivityScenario
import com.melletia.app.MainActivity
import com.melletia.stubs.credentials.StandInCredentialProvider
import com.melletia.app.testing.StubServer
import com.melletia.app.testing.waitForTag
import com.melletia.app.testing.waitForText
import com.melletia.app.ui.screens.main.MainScaffoldTestTags
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowServiceManager

/** Social login through the browser and back through melletia://auth/callback; Google ID-token sign-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SocialLoginJobTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = StubServer.start()
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    /** A device without Android 14's credential service: Credential Manager asks the provider the manifest names. */
    @Before
    fun noFrameworkCredentialService() = ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)

    @Test
    fun googleThroughTheBrowser() {
        val app = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            compose.waitForText("Entrar")
            compose.onNodeWithText("Entrar").performClick()
            compose.waitForText("Google")
            compose.onNodeWithText("Google").performScrollTo().performClick()
            var tab: Intent? = null
            // Each poll idles the main looper so the click's work runs. It keeps the first started
            // activity once seen, because nextStartedActivity consumes it. The wait gives up after
            // 10 seconds.
            compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); tab = tab ?: shadowOf(app.get()).nextStartedActivity; tab != null }
            // The browser follows the provider page, which sends it back to the app.
            val back = OkHttpClient.Builder().followRedirects(false).build()
                .newCall(Request.Builder().url(tab!!.data.toString()).build()).execute().use { it.header("Location")!! }
            // newIntent delivers the callback to the activity that is already running, instead of
            // starting a new one.
            app.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(back)))
            compose.waitForTag(MainScaffoldTestTags.BOTTOM_BAR)
        } finally {
            // Runs on failure too, since an activity built through buildActivity is not torn down
            // by itself.
            app.pause().stop().destroy()
        }
    }

    @Test
    fun googleAccountOfTheDeviceSignsInWithItsIdToken() {
        val n = System.nanoTime() % 1_000_000
        // The nanosecond suffix makes the id, email and name unlikely to repeat from one run to
        // the next.
        StandInCredentialProvider.account = StandInCredentialProvider.GoogleAccount("g$n", "pessoa$n@gmail.example", "Pessoa $n")
        try {
            ActivityScenario.launch(MainActivity::class.java).use {
                compose.waitForText("Entrar")
                compose.onNodeWithText("Entrar").performClick()
                compose.waitForText("Google")
                compose.onNodeWithText("Google").performScrollTo().performClick()
                compose.waitForTag(MainScaffoldTestTags.BOTTOM_BAR)
            }
        } finally {
            // The provider's account is static, so it is cleared here to keep it out of later
            // tests.
            StandInCredentialProvider.account = null
        }
    }
}
